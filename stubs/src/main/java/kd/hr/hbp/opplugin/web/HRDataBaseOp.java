/* Stand-in for the host platform: the HR base of operation plug-ins (adds nothing here). */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
