package kd.swc.hcdm.business.salarystandardscm;

public class SalaryStandardScmHelper  {
}
