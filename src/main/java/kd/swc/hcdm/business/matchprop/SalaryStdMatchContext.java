package kd.swc.hcdm.business.matchprop;

public class SalaryStdMatchContext  {
}
