package kd.swc.hcdm.business.adjapprbill.adjfieldcfg;

public class AdjDetailFieldMappingHelper {
}
