/*
 * Tests the supervisor check and HR check validators. Each message is "level index: text". A
 * missing end date is reported; after deleting every change rule, a missing after-quit labour
 * status is reported too. hrcheck names every empty after-quit field in one message, in a fixed
 * order.
 */
package kd.hr.htm.opplugin.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestSupport;

class ApprovalValidatorsTest extends QuitTestSupport {

    private static String hrcheck(Object... fieldValues) {
        // Edits bill 1 with the given pairs, runs hrcheck and renders the messages as one string.
        return messages(run("htm_quitapply", "hrcheck", new DynamicObject[] {
            edited("htm_quitapply", 1, fieldValues)})).toString();
    }

    @Test
    void supervisorCheckNeedsEndDateAndAfterQuitStatus() {
        // Of bills 1 and 7 on the employee form, only bill 7 lacks an end date.
        assertEquals("[fatal 7: 请填写“劳动关系结束日期”。]",
            messages(run("htm_quitapplyemp", "supervisorcheck", new Object[] {1L, 7L})).toString());
        assertEquals(Collections.emptyList(), messages(run("htm_quitapply", "supervisorcheck", 6)));
        // A null filter deletes every change rule, so no after-quit labour status can be found for
        // bill 6.
        new HRBaseServiceHelper("hpfs_chgrule").deleteByFilter(null);
        assertEquals(Arrays.asList("fatal 6: 请填写“劳动关系结束日期”。", "fatal 6: 离职后用工关系状态为空，请完善“协商解除”配置，"
                + "请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。"),
            messages(run("htm_quitapply", "supervisorcheck", new DynamicObject[] {
                edited("htm_quitapply", 6, "contractenddate", null)})));
    }

    @Test
    void hrCheckNamesEachEmptyAfterQuitField() {
        assertEquals("[fatal 1: 请填写“离职后人事管理组织”、“离职后所属行政组织”、“离职后员工组”。]", hrcheck());
        // Setting ahrbu to 100 removes only the first name from the message.
        assertEquals("[fatal 1: 请填写“离职后所属行政组织”、“离职后员工组”。]", hrcheck("ahrbu", 100L));
    }
}
