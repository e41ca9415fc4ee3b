package kd.swc.hcdm.business.salarystandard;

public class ContrastConfigHelper  {
}
