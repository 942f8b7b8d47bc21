/*
 * Connects the mm.purchasesdk Purchase SDK to the BasePay contract. init reads the app id, key and
 * skin from the pay properties file, choosing the key pair by the app's label. It also fills the
 * amount-to-paycode map and starts the SDK, whose onInitFinish callback sets isInitFinish. Either
 * pay overload turns an order id and a paycode into a single-unit Purchase.order call and returns
 * a status code. The billing outcome arrives later through the shared listener, which reads the
 * pamount and orderId fields and forwards a success, cancel or failure map to PayResult.
 */
package com.lanveria.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mm支付
 *
 */
public class MMPay extends BasePay {

    /**
     * Keys looked up in the pay properties file: init uses the first pair for one app label and
     * the HUANLE pair for another.
     */
    private static final String APPID = "mm_appid";
    private static final String APPKEY = "mm_appkey";
    private static final String HUANLE_APPID = "hl_mm_appid";
    private static final String HUANLE_APPKEY = "hl_mm_appkey";
    //皮肤
    private static final String SKIN = "mm_skin";
    //定义皮肤一
    private static final int SKIN_ONE = 1;
    //定义皮肤二
    private static final int SKIN_TWO = 2;
    //定义皮肤三
    private static final int SKIN_THREE = 3;

    //Map计费代码
    private static final HashMap<String, String> paycodeMap = new HashMap<String, String>();
    /**
     * Amount string of the order in progress; both pay overloads set it, and every branch of
     * onBillingFinish puts it into its result map.
     */
    private String pamount;
    /**
     * Set by pay(HashMap) and read only by the success branch of onBillingFinish; the cancel and
     * failure branches take the id from the SDK callback map instead.
     */
    private String orderId;
    /**
     * SDK singleton, assigned in init only when both appid and appkey are non-blank; both pay
     * overloads call order on it.
     */
    private Purchase mmPurchase;
    /**
     * Stored by init and used by getPackageName and by every order call, so init must run before
     * any pay.
     */
    private Context context;

    /**
     * Flipped to true by the listener's onInitFinish; only pay(HashMap) checks it before ordering.
     */
    private boolean isInitFinish = false;

    //初始化计费代码
    private void initPayCode() {
        //根据应用名称获取关联的计费代码
        if (getPackageName().equals("博雅四川麻将")) {
            //0.01
            paycodeMap.put("0.01", "30000821997901");
            //0.1
            paycodeMap.put("0.1", "30000821997902");
            //0.5
            paycodeMap.put("0.5", "30000821997903");
            //1
            paycodeMap.put("1", "30000821997904");
            //2
            paycodeMap.put("2", "30000821997905");
            //6
            paycodeMap.put("6", "30000821997906");
            //10
            paycodeMap.put("10", "30000821997907");
            //15
            paycodeMap.put("15", "30000821997908");
            //20
            paycodeMap.put("20", "30000821997909");
            //30
            paycodeMap.put("30", "30000821997910");
        } else if (getPackageName().equals("欢乐血战麻将（含单机）")) {
            //2
            paycodeMap.put("2", "30000914249601");
            //6
            paycodeMap.put("6", "30000914249602");
            //10
            paycodeMap.put("10", "30000914249603");
            //20
            paycodeMap.put("20", "30000914249605");
            //30
            paycodeMap.put("30", "30000914249604");
        }

    }

    /**
     * Returns 0 until SDK init has finished, -1 for an empty order id, an empty or "-1" paycode or
     * malformed JSON, 1 once order has been called and 2 if order throws. The amount does not come
     * from payMap but from CreateOrderHttpRequest's param map, and it selects the paycode from
     * paycodeMap.
     */
    @Override
    public int pay(HashMap<String, String> payMap) {
        ControllerUtils.LOG_D("payLog", "MM支付操作开始");
        int state;
        //未初始化完成不能进行支付
        if (!isInitFinish) {
            ControllerUtils.LOG_D("payLog", "MM支付操作失败.初始化未完成");
            state = 0;
        } else {
            try {
                //从保存参数的map中获取订单编号
                JSONObject httpParamJson = new JSONObject(CreateOrderHttpRequest.getParamMap());
                orderId = (payMap.get(ConstantValue.PARAM_ORDER));
                String payParam = httpParamJson.getString(ConstantValue.PARAM_PARAM);
                JSONObject object = new JSONObject(payParam);
                pamount = object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
                //从map中获取计费代码
                String pcode = paycodeMap.get(pamount);
                // Only empty strings and the "-1" value are rejected here; any other paycode value
                // goes on to order.
                if ("".equals(orderId) || "".equals(pcode) || "-1".equals(pcode)) {
                    System.out.println("参数错误！！");
                    //参数错误
                    ControllerUtils.LOG_D("payLog", "MM支付操作失败.参数错误");
                    state = -1;
                } else {
                    try {
                        // Quantity is fixed at 1 and orderId goes to the SDK with the request; the
                        // billing result comes through listener, so state 1 only means the request
                        // was handed over.
                        mmPurchase.order(context, pcode, 1, orderId, true, listener);
                        String msg = ConstantValue.PARAM_ORDER + ":" + orderId
                                + "," + "pamount:" + pamount;
                        ControllerUtils.LOG_D("payLog", "MM支付操作结束 从lua传来的数据->" + msg);
                        state = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ControllerUtils.LOG_D("payLog", "MM支付操作结束 从lua传来的数据->" + e.toString());
                        state = 2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                state = -1;
            }
        }
        return state;
    }

    /**
     * Takes every value from a single JSON string instead: the order id, pamount, and the paycode
     * under the "collingcode" key. It skips both paycodeMap and the isInitFinish check, and
     * returns the same -1, 1 and 2 codes as the other overload.
     */
    @Override
    public int pay(String payJsonParam) {
        int state;
        try {
            JSONObject payParamJson = new JSONObject(payJsonParam);
            // A local variable, so the orderId field read by the success callback keeps whatever
            // value it had before this call.
            String orderId = payParamJson.getString(ConstantValue.PARAM_ORDER);
            pamount = payParamJson.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
            String pcode = payParamJson.getString("collingcode");
            if ("".equals(orderId) || "".equals(pcode) || "-1".equals(pcode)) {
                System.out.println("参数错误！！");
                //参数错误
                ControllerUtils.LOG_D("payLog", "MM支付操作失败.参数错误");
                state = -1;
            } else {
                try {
                    mmPurchase.order(context, pcode, 1, orderId, true, listener);
                    String msg = ConstantValue.PARAM_ORDER + ":" + orderId
                            + "," + "pamount:" + pamount;
                    ControllerUtils.LOG_D("payLog", "MM支付操作结束 从lua传来的数据->" + msg);
                    state = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    ControllerUtils.LOG_D("payLog", "MM支付操作结束 从lua传来的数据->" + e.toString());
                    state = 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }

    /**
     * Stores the context, chooses the credential keys by app label, fills paycodeMap and reads the
     * skin, then configures and starts the SDK only when both credentials are non-blank. A label
     * matching neither branch leaves both strings empty, so the SDK is not started and
     * isInitFinish stays false, which makes pay(HashMap) return 0. The return value is 1 in every
     * case that returns, including file errors.
     */
    @Override
    public int init(Context context) {
        this.context = context;
        long time = System.currentTimeMillis();
        System.out.println("MM初始化方法开始,当前时间:" + time);
        ControllerUtils.LOG_D("payLog", "MM支付初始化操作开始");
        //获取配置属性文件中的AppId
        try {
            String appid = "";
            String appkey = "";
            //如果是博雅二人麻将
            if ("博雅二人麻将".equals(getPackageName())) {
                appid = PropertyUtils.getPropertyByStringKey(context, ConstantValue.PAY_PROPERTIES, APPID);
                appkey = PropertyUtils.getPropertyByStringKey(context, ConstantValue.PAY_PROPERTIES, APPKEY);
            } else if ("赢话费麻将".equals(getPackageName())) {
                //如果是赢话费麻将
                appid = PropertyUtils.getPropertyByStringKey(context, ConstantValue.PAY_PROPERTIES, HUANLE_APPID);
                appkey = PropertyUtils.getPropertyByStringKey(context, ConstantValue.PAY_PROPERTIES, HUANLE_APPKEY);
            }
            System.out.println("appid" + appid);
            // The key value is never printed; only a masked placeholder reaches output and the
            // log.
            System.out.println("appkey" + "***");
            initPayCode();
            //皮肤
            int skin = Integer.parseInt(PropertyUtils.getPropertyByStringKey(context, ConstantValue.PAY_PROPERTIES, SKIN));
            //判断配置文件中appid和appkey是否是空
            if (!"".equals(appid.trim()) && !"".equals(appkey.trim())) {
                mmPurchase = Purchase.getInstance();
                switch (skin) {
                    case SKIN_ONE:
                        skin = SKIN_ONE;
                        break;
                    case SKIN_TWO:
                        skin = SKIN_TWO;
                        break;
                    case SKIN_THREE:
                        skin = SKIN_THREE;
                        break;
                }
                try {
                    mmPurchase.setAppInfo(appid, appkey, skin);
                    // init registers the same listener the order calls use, so its onInitFinish is
                    // what later enables pay(HashMap).
                    mmPurchase.init(context, listener);
                    String messg = "appid:" + appid + ","
                            + "appkey:***" + ","
                            + "skin:" + skin;
                    ControllerUtils.LOG_D("payLog", "MM支付初始化操作结束 操作参数:" + messg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ControllerUtils.LOG_D("payLog", "MM支付初始化操作结束 初始化异常:" + e.toString());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ControllerUtils.LOG_D("payLog", "MM支付初始化操作异常，文件没有找到异常");
        } catch (IOException e) {
            e.printStackTrace();
            ControllerUtils.LOG_D("payLog", "MM支付初始化操作异常，文件异常");
        }
        return 1;
    }

    /**
     * This hook, like onResume, onPause, payCallBack and behindInit, only logs or returns 1; none
     * of them forwards anything to the SDK.
     */
    @Override
    public int onBeforeInit(Context context) {
        ControllerUtils.LOG_D("payLog", "MM支付无提前初始化操作逻辑");
        return 1;
    }

    @Override
    public int onResume() {
        ControllerUtils.LOG_D("payLog", "MM支付无resume操作逻辑");
        return 1;
    }

    @Override
    public int onPause() {
        ControllerUtils.LOG_D("payLog", "MM支付无pause操作逻辑");
        return 1;
    }

    @Override
    public int payCallBack(int requestCode, int resultCode, Intent data) {
        ControllerUtils.LOG_D("payLog", "MM支付payCallBack");
        return 1;
    }

    @Override
    public String getPmode() {
        return "218";
    }

    /**
     * Reports this channel to BasePay callers as SMS-based, a fixed value like the pmode string
     * above.
     */
    @Override
    public boolean getIsSms() {
        return true;
    }

    /**
     * Hands out the shared static map itself, so callers see the entries initPayCode added, and
     * any change they make alters the lookups in pay(HashMap).
     */
    @Override
    public HashMap<String, String> getPaycodeMap() {
        return paycodeMap;
    }

    @Override
    public int behindInit() {
        return 1;
    }

    /**
     * Reports the channel as usable whether or not isInitFinish is set.
     */
    @Override
    public boolean isCanPay() {
        return true;
    }

    //支付回调
    private OnPurchaseListener listener = new OnPurchaseListener() {
        // The download and apply hooks are empty; only onBillingFinish and onInitFinish carry
        // logic.
        @Override
        public void onAfterApply() {
        }


        @Override
        public void onAfterDownload() {
        }


        @Override
        public void onBeforeApply() {
        }


        @Override
        public void onBeforeDownload() {
        }


        // Sorts the SDK result code into three outcomes: the three codes listed first count as
        // success, one code as cancel, and every other code as failure. Success reports the
        // orderId field, while cancel and failure read TradeID from arg2. All three maps carry
        // pamount and MM_PAY as the payment number; cancel adds a fixed error_msg, and failure
        // adds the text Purchase.getReason gives for the code.
        @Override
        public void onBillingFinish(String code, HashMap<String, Object> arg2) {
            System.out.println("code:::" + code);
            if (code.equals("1030000") || code.equals("1020000") || code.equals("1090003")) {
                ControllerUtils.LOG_D("payLog", "MM支付成功回调开始");
                //回调脚本需要的参数
                TreeMap<String, String> successMap = new TreeMap<String, String>();
                //回调的订单编号
                successMap.put(ConstantValue.PARAM_ORDER, orderId);
                //回调的金额
                successMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
                //回调的支付方式
                successMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.MM_PAY + "");
                String useMsg = "pamount:" + pamount + ","
                        + ConstantValue.PARAM_ORDER + ":" + orderId;
                ControllerUtils.LOG_D("payLog", "MM支付成功回调结束 回调给lua的数据->" + useMsg);
                PayResult.paySuccess(successMap);
            } else if (code.equals("1090005")) {
                ControllerUtils.LOG_D("payLog", "MM支付取消回调开始");
                // Read from the SDK's callback map rather than the orderId field, so it names the
                // trade the SDK reports on.
                String orderId1 = (String) arg2.get("TradeID");
                //回调脚本需要的参数
                TreeMap<String, String> cancelMap = new TreeMap<String, String>();
                //回调的订单编号
                cancelMap.put(ConstantValue.PARAM_ORDER, orderId1);
                //回调的金额
                cancelMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
                //回调的支付方式
                cancelMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.MM_PAY + "");
                //回调失败的提示信息
                String errorMsg = "支付取消";
                cancelMap.put("error_msg", errorMsg);
                String useMsg = "pamount:" + pamount + ","
                        + ConstantValue.PARAM_ORDER + ":" + orderId1;
                ControllerUtils.LOG_D("payLog", "MM支付取消回调结束 回调给lua的数据->" + useMsg);
                PayResult.payCancel(cancelMap);
            } else {
                ControllerUtils.LOG_D("payLog", "MM支付失败回调开始");
                //获取订单编号
                String orderId1 = (String) arg2.get("TradeID");
                //回调脚本需要的参数
                TreeMap<String, String> paramMap = new TreeMap<String, String>();
                //回调的订单编号
                paramMap.put(ConstantValue.PARAM_ORDER, orderId1);
                //回调的支付方式
                paramMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.MM_PAY + "");
                //回调的金额
                paramMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
                //回调失败的提示信息
                String errorMsg = Purchase.getReason(code);
                String useMsg = "pamount:" + pamount + ","
                        + ConstantValue.PARAM_ORDER + ":" + orderId1;
                ControllerUtils.LOG_D("payLog", "MM支付失败回调结束 回调给lua的数据->" + useMsg);
                paramMap.put("error_msg", errorMsg);
                PayResult.payFailed(paramMap);
            }
        }


        @Override
        public void onInitFinish(String arg0) {
            // Set whatever result string arg0 carries, so any init completion lets pay(HashMap) go
            // ahead.
            isInitFinish = true;
        }


        @Override
        public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
        }


        @Override
        public void onUnsubscribeFinish(String arg0) {
        }
    };

    //获取应用名称
    private String getPackageName() {
        // Returns the application label, not the package name; init and initPayCode compare this
        // label against fixed strings to choose credentials and paycodes, so context must already
        // be set by init.
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) pm.getApplicationLabel(ai);
        return applicationName;
    }

}
