package kd.swc.hcdm.business.candidatesetsalaryappl;

public class CandidateSetSalaryApplInfoGatherService {
}
