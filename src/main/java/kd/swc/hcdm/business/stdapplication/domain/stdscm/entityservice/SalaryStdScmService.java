package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

public class SalaryStdScmService  {
}
