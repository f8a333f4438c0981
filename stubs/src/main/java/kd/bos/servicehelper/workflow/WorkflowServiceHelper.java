/* Stand-in for the host platform: the workflow service - processes of bills kept in the store (wf_process). */
package kd.bos.servicehelper.workflow;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;

/**
 * 流程：每张单据的流程实例（businesskey = 单据 id，formid，event，status running / abandoned）
 */
public class WorkflowServiceHelper {
    private static final HRBaseServiceHelper PROCESS = new HRBaseServiceHelper("wf_process");
    private static final String RUNNING = "running";

    /** 为单据发起流程；已有进行中的流程时不再发起 */
    public static synchronized void tryTriggerProcess(String billId, String event, String formId, Map<String, Object> variables) {
        if (running(billId).length > 0) {
            Journal.record("workflow", "tryTriggerProcess bill " + billId + " (" + formId + ", " + event + "): already in process");
            return;
        }
        DynamicObject process = PROCESS.generateEmptyDynamicObject();
        process.set("businesskey", billId);
        process.set("formid", formId);
        process.set("event", event);
        process.set("status", RUNNING);
        PROCESS.save(new DynamicObject[]{process});
        Journal.record("workflow", "tryTriggerProcess bill " + billId + " (" + formId + ", " + event + "): process "
                + process.getLong("id") + " started");
    }

    /** 单据是否有进行中的流程 */
    public static synchronized boolean inProcess(String billId) {
        boolean inProcess = running(billId).length > 0;
        Journal.record("workflow", "inProcess bill " + billId + ": " + inProcess);
        return inProcess;
    }

    /** 结束单据进行中的流程 */
    public static synchronized void abandon(String billId) {
        DynamicObject[] processes = running(billId);
        for (DynamicObject process : processes) {
            process.set("status", "abandoned");
        }
        PROCESS.save(processes);
        Journal.record("workflow", "abandon bill " + billId + ": " + processes.length + " process(es) abandoned");
    }

    private static DynamicObject[] running(String billId) {
        return PROCESS.query("", new QFilter[]{new QFilter("businesskey", "=", billId), new QFilter("status", "=", RUNNING)});
    }
}
