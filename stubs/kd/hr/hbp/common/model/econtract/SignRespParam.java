// Stand-in for the HR base platform's e-sign response type; only named in interface signatures.
package kd.hr.hbp.common.model.econtract;

public class SignRespParam {
}
