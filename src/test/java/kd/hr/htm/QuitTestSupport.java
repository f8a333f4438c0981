/*
 * Base for tests that run quit-bill operations through the platform operation pipeline on data
 * loaded from a sample JSON file. Before each test the Store is emptied and reloaded, the Journal
 * drained, plugin proxies cleared and the current user set to 1, so tests do not see each other's
 * data or registrations. The run helpers execute an operation on stored ids or on edited bill
 * objects and then wait for all thread-pool work, so assertions see its finished effects. messages
 * and journal turn results and recorded calls into text for assertions.
 */
package kd.hr.htm;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;
import standin.Store;

/**
 * 测试的共同部分：每个测试前载入示例数据（stubs/sample/quit-data.json），像启动那样经宿主管线执行操作
 */
public abstract class QuitTestSupport {

    @BeforeEach
    void loadSample() throws IOException {
        // Clearing before loading keeps rows written by an earlier test out of this one.
        Store.clear();
        Store.load(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/sample/quit-data.json")),
            StandardCharsets.UTF_8)));
        // Discards entries recorded during setup or by an earlier test, so journal() shows only
        // what the test itself caused.
        Journal.drain();
        // Clears proxies registered by earlier tests, so an extension set up in one test is not
        // called in another.
        HRPlugInProxyFactory.clear();
        // Operations run as user id 1.
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /** 对已存的单据执行操作，并等后台任务结束；options 为 name=value */
    protected static OperationResult run(String form, String key, long id, String... options) {
        return run(form, key, new Object[] {id}, options);
    }

    protected static OperationResult run(String form, String key, Object[] ids, String... options) {
        OperationResult result = OperationServiceHelper.executeOperate(key, form, ids, option(options));
        // Waits for background tasks started by the operation, so stored data and the journal are
        // complete when checked.
        ThreadPools.awaitAll();
        return result;
    }

    /** 对给定的单据（如用户修改后的单据）执行操作 */
    protected static OperationResult run(String form, String key, DynamicObject[] bills, String... options) {
        OperationResult result = OperationServiceHelper.executeOperate(key, form, bills, option(options));
        ThreadPools.awaitAll();
        return result;
    }

    /** 表单上的整张单据，带上修改的字段（name, value 成对） */
    protected static DynamicObject edited(String form, long id, Object... fieldValues) {
        DynamicObject bill = new HRBaseServiceHelper(form).loadDynamicObjectArray(new Object[] {id})[0];
        // Values are read in name, value pairs: ("reason", "x", "enddate", d) sets two fields; an
        // odd count fails on the last index and a non-String name fails the cast.
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return bill;
    }

    /** 存储中的单据（全部字段） */
    protected static DynamicObject bill(long id) {
        // Always loads from the base bill entity whatever form created the bill; [0] fails when
        // the id is not stored.
        return new HRBaseServiceHelper("htm_quitapplybasebill").loadDynamicObjectArray(new Object[] {id})[0];
    }

    /** 结果的全部信息："级别 单据id: 文本"，操作中断时另有总体信息 */
    protected static List<String> messages(OperationResult result) {
        List<String> messages = new ArrayList<>();
        // Each entry is level, primary key and text, with a space and a colon between them.
        result.getMessages().forEach(info -> messages.add(info.getLevel() + " " + info.getPkValue() + ": "
            + info.getMessage()));
        // The overall message is added only when present, after the per-bill entries.
        if (result.getMessage() != null) {
            messages.add(result.getMessage());
        }
        return messages;
    }

    /** 替身服务记下的内容（取出后清空） */
    protected static String journal() {
        return String.join("\n", Journal.drain());
    }

    private static OperateOption option(String... nameValues) {
        OperateOption option = OperateOption.create();
        for (String nameValue : nameValues) {
            int eq = nameValue.indexOf('=');
            // Splits at the first '=', so "a=b=c" sets a to "b=c"; an option without '=' gives
            // index -1 and the substring call throws.
            option.setVariableValue(nameValue.substring(0, eq), nameValue.substring(eq + 1));
        }
        return option;
    }
}
