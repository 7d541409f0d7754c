// Stand-in for the HR base platform's export-head type; only named in interface signatures.
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {
}
