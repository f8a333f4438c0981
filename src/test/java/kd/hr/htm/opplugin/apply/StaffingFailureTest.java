/*
 * Checks that a failing staffing service stops four operations with one fixed message. In case 0
 * the real service is registered (null); it rejects bill 6, which has no job history, with
 * "编制调用参数错误。". In cases 1 to 3 FailingStaff throws the matching FAILURES entry and every operation
 * reports "编制释放异常". The registration is reset in finally so later tests get the default service.
 */
package kd.hr.htm.opplugin.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.QuitTestSupport;

class StaffingFailureTest extends QuitTestSupport {

    /** 0: 真实编制服务，单据无任职经历（参数错误）；其余：替身抛出的异常 */
    private static final RuntimeException[] FAILURES = {null,
        new TCCTryException(new KdtxException(new KDBizException(null, new ErrorCode("other.code", "x")))),
        new TCCTryException(new KdtxException(new IllegalStateException("x"))),
        new IllegalStateException("x")};

    /**
     * Both staffing entry points throw the same failure, so submit-side and modify-side calls fail
     * alike. The params are ignored.
     */
    public static class FailingStaff {
        private final RuntimeException failure;

        public FailingStaff(RuntimeException failure) {
            this.failure = failure;
        }

        public void tryQuitSubmit(List<?> params) {
            throw failure;
        }

        public void tryQuitModify(List<?> params) {
            throw failure;
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {0, 1, 2, 3})
    void staffingFailureStopsEachOperationWithItsMessage(int i) {
        HRMServiceHelper.register("haos", "IHAOSStaffService", i == 0 ? null : new FailingStaff(FAILURES[i]));
        try {
            // The four operations are submit, submiteffect, hraudit and modifysave. The last two
            // change the end date because they call staffing only when it changes. modifysave also
            // clears depemp.
            assertEquals(Collections.nCopies(4, i == 0 ? "编制调用参数错误。" : "编制释放异常"), Arrays.asList(
                run("htm_quitapply", "submit", 6).getMessage(),
                run("htm_quitapply", "submiteffect", 6).getMessage(),
                run("htm_quitapply", "hraudit", new DynamicObject[] {
                    edited("htm_quitapply", 6, "contractenddate", "2027-04-30")}).getMessage(),
                run("htm_quithandle", "modifysave", new DynamicObject[] {
                    edited("htm_quithandle", 9, "depemp", null, "contractenddate", "2027-03-15")}).getMessage()));
        } finally {
            HRMServiceHelper.register("haos", "IHAOSStaffService", null);
        }
    }
}
