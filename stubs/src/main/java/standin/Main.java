/* Stand-in for the host platform: the start - runs one operation or import on a data file and writes it back. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 启动：
 * <pre>
 * &lt;data.json&gt; &lt;form&gt; &lt;operation&gt; [billIds...] [name=value ...]   name 为表单字段时设到单据上（没有 id 时为一张新单据），
 *                                                          user=&lt;id&gt; 为当前用户，其他为操作参数
 * &lt;data.json&gt; import &lt;old|new&gt; &lt;form&gt; &lt;rows.json&gt;           rows.json：行数据的 JSON 数组
 * &lt;data.json&gt; lookup &lt;form&gt; &lt;basedata&gt;                       导入模板中基础资料的下拉列表
 * </pre>
 */
public final class Main {
    private static final String OLD_IMPORT = "kd.hr.htm.opplugin.apply.QuitApplyImportOp";
    private static final String NEW_IMPORT = "kd.hr.htm.opplugin.apply.NewQuitApplyImportOp";
    private static final String[] MAIN_FIELDS = {"billno", "name", "applytype", "billstatus", "auditstatus",
        "quitstatus", "isconfirmed", "activitystatus", "certificationstatus", "synresult"};

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: <data.json> <form> <operation> [billIds...] [name=value ...]\n"
                + "       <data.json> import <old|new> <form> <rows.json>\n"
                + "       <data.json> lookup <form> <basedata>");
            System.exit(2);
        }
        Path data = Paths.get(args[0]);
        Store.load(JSON.parseObject(read(data), Feature.OrderedField));
        int exit = 0;
        try {
            if ("import".equals(args[1])) {
                runImport(args[2], args[3], Paths.get(args[4]));
            } else if ("lookup".equals(args[1])) {
                HRImportPlugin plugin = (HRImportPlugin) Class.forName(NEW_IMPORT).getDeclaredConstructor().newInstance();
                for (DynamicObject record : ImportEngine.lookUp(plugin, args[2], args[3])) {
                    System.out.println(record);
                }
            } else {
                runOperation(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR: " + e);
            exit = 1;
        }
        ThreadPools.awaitAll();
        System.out.println("journal:");
        for (String line : Journal.drain()) {
            System.out.println("  " + line);
        }
        Files.write(data, JSON.toJSONString(Store.dump(), SerializerFeature.PrettyFormat)
            .getBytes(StandardCharsets.UTF_8));
        System.exit(exit);
    }

    private static void runOperation(String form, String key, String[] rest) {
        MainEntityType type = Metadata.type(form);
        List<Long> ids = new ArrayList<>();
        Map<String, String> fields = new LinkedHashMap<>();
        OperateOption option = OperateOption.create();
        for (String arg : rest) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                ids.add(Long.valueOf(arg));
            } else if ("user".equals(arg.substring(0, eq))) {
                RequestContext.getOrCreate().setCurrUserId(Long.parseLong(arg.substring(eq + 1)));
            } else if (type.getAllFields().containsKey(arg.substring(0, eq))) {
                fields.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                option.setVariableValue(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        OperationResult result;
        if (fields.isEmpty()) {
            result = OperationServiceHelper.executeOperate(key, form, ids.toArray(), option);
        } else {
            // 如同用户在表单上修改后点击操作：整张单据（或新单据）带上修改的值
            HRBaseServiceHelper helper = new HRBaseServiceHelper(form);
            DynamicObject[] bills = ids.isEmpty() ? new DynamicObject[]{helper.generateEmptyDynamicObject()}
                : helper.loadDynamicObjectArray(ids.toArray());
            for (DynamicObject bill : bills) {
                fields.forEach(bill::set);
            }
            result = OperationServiceHelper.executeOperate(key, form, bills, option);
        }
        // 后台任务（如工作流、终止处理）结束后再打印
        ThreadPools.awaitAll();
        printResult(form + " " + key, result);
        List<Object> shown = new ArrayList<>(ids);
        result.getSuccessPkIds().stream().filter(id -> !shown.contains(id)).forEach(shown::add);
        printBills(form, shown);
    }

    private static void runImport(String kind, String form, Path rowsFile) throws Exception {
        JSONArray rows = JSON.parseArray(read(rowsFile));
        List<JSONObject> rowJsons = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            rowJsons.add(rows.getJSONObject(i));
        }
        List<Object> created;
        if ("old".equals(kind)) {
            FormView view = new FormView();
            BatchImportPlugin plugin = ((BatchImportPlugin) Class.forName(OLD_IMPORT).getDeclaredConstructor()
                .newInstance()).setContext(RequestContext.getOrCreate(), new ImportContext(form, view), new ArrayList<>());
            System.out.println("import view: radiofield1 visible=" + view.getVisible("radiofield1")
                + ", radiofield2 visible=" + view.getVisible("radiofield2"));
            List<ImportBillData> data = new ArrayList<>();
            for (int i = 0; i < rowJsons.size(); i++) {
                data.add(new ImportBillData(rowJsons.get(i), i + 1));
            }
            ImportLogger logger = new ImportLogger();
            ApiResult result = plugin.importRows(data, logger);
            System.out.println("import old " + form + ": " + (result.getSuccess() ? "success" : "failed: " + result.getMessage()));
            logger.getLogs().forEach(line -> System.out.println("  " + line));
            System.out.println("  failed rows: " + logger.getFailedRows());
            created = result.getSuccess() ? new ArrayList<>((List<?>) result.getData()) : new ArrayList<>();
        } else {
            HRImportPlugin plugin = (HRImportPlugin) Class.forName(NEW_IMPORT).getDeclaredConstructor().newInstance();
            ImportLog log = new ImportLog();
            OperationResult result = ImportEngine.importRows(plugin, form, rowJsons, log);
            System.out.println("import new " + form + ": " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : ": " + result.getMessage()));
            log.getLogs().forEach(line -> System.out.println("  " + line));
            created = result.getSuccessPkIds();
        }
        printBills(form, created);
    }

    private static void printResult(String title, OperationResult result) {
        System.out.println(title + ": " + (result.isSuccess() ? "success" : "failed")
            + (result.getMessage() == null ? "" : ": " + result.getMessage()));
        for (OperationResult.OperateInfo info : result.getMessages()) {
            System.out.println("  " + info);
        }
    }

    /** 操作后的单据及其主要字段 */
    private static void printBills(String form, List<Object> ids) {
        if (ids.isEmpty()) {
            return;
        }
        MainEntityType type = Metadata.type(form);
        System.out.println("bills after:");
        for (DynamicObject bill : new HRBaseServiceHelper(form).loadDynamicObjectArray(ids.toArray())) {
            StringBuilder line = new StringBuilder("  id=" + bill.getPkValue());
            for (String field : MAIN_FIELDS) {
                if (type.getAllFields().containsKey(field)) {
                    line.append(' ').append(field).append('=').append(bill.get(field));
                }
            }
            System.out.println(line);
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
