package kd.swc.hcdm.business.stdapplication.domain.stdscm.service;

public class StandardScmDomainService  {
}
