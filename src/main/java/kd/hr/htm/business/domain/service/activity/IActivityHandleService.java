/*
 * Service for the quit activity status: handleActivityStatus sets a bill's activity in progress
 * after approval. getInstance returns the default implementation.
 */
package kd.hr.htm.business.domain.service.activity;

import kd.hr.htm.business.domain.service.activity.impl.ActivityHandleServiceImpl;

/**
 * 离职活动状态处理服务
 */
public interface IActivityHandleService {

    static IActivityHandleService getInstance() {
        return new ActivityHandleServiceImpl();
    }

    /**
     * 审核通过后，单据的活动状态按终止安排进入进行中
     */
    void handleActivityStatus(long billId);
}
