package com.garnetix.network;

import android.util.Base64;
import android.util.Log;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.controller.SdkConfig;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.GarnetixString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    public static String getApiUrl(String route) {
        if (SdkConfig.useBackupUrl) {
            return getApiBackupUrl();
        }

        if (EngineController.testEnv) {
            return "https://test." + SdkConfig.domain;
        } else {
            return "https://api." + SdkConfig.domain;
        }
    }

    public static String getApiBackupUrl() {
        if (EngineController.testEnv) {
            return "https://testb." + SdkConfig.domain;
        } else {
            return "https://apib." + SdkConfig.domain;
        }
    }

    public static String getErrorMessage(int ret) {
        String message = null;

        switch (ret) {
            case 1:
                message = GarnetixString.network_not_available + " (" + ret + ")";
                break;
            case 2:
                message = GarnetixString.network_timed_out + " (" + ret + ")";
                break;
            case -5:
                message = GarnetixString.request_parameter_error + " (" + ret + ")";
                break;
            case -6:
                message = GarnetixString.client_request_appid_error + " (" + ret + ")";
                break;
            case -8:
                message = GarnetixString.unauthorized_access + " (" + ret + ")";
                break;

            case -10:
                message = GarnetixString.client_error + " (" + ret + ")";
                break;

            case -15:
                message = GarnetixString.interfece_unauthorized_access + " (" + ret + ")";
                break;

            case -16:
                message = GarnetixString.token_invalid + " (" + ret + ")";
                break;

            case -17:
                message = GarnetixString.request_notrecognized + " (" + ret + ")";
                break;

            case -100:
                message = GarnetixString.account_f_n_legal + " (" + ret + ")";
                break;

            case -101:
                message = GarnetixString.pass_f_n_legal + " (" + ret + ")";
                break;

            case -103:
                message = GarnetixString.account_dispear + " (" + ret + ")";
                break;

            case -104:
                message = GarnetixString.network_login_password_incorrect + " (" + ret + ")";
                break;

            case -105:
                message = GarnetixString.canot_regist + " (" + ret + ")";
                break;

            case -106:
                message = GarnetixString.reigst_error + " (" + ret + ")";
                break;

            case -107:
                message = GarnetixString.network_register_username_exists + " (" + ret + ")";
                break;

            case -108:
                message = GarnetixString.account_vertify_error + " (" + ret + ")";
                break;

            case -116:
                message = GarnetixString.email_format_incorrect + " (" + ret + ")";
                break;

            case -117:
                message = GarnetixString.network_email_has_been_bound + " (" + ret + ")";
                break;

            case -118:
                message = GarnetixString.email_not_registered + " (" + ret + ")";
                break;

            case -120:
                message = GarnetixString.bound_email_already + " (" + ret + ")";
                break;

            case -8001:
                message = GarnetixString.alreay_upgrade + " (" + ret + ")";
                break;

            case -30002:
                message = GarnetixString.bind_muchaccount + " (" + ret + ")";
                break;
            case -30000:
                message = GarnetixString.notset_twitter_conf + " (" + ret + ")";
                break;
            case -50001:
                message = GarnetixString.forbidden_regist + " (" + ret + ")";
                break;
            case -50002:
                message = GarnetixString.forbidden_login + " (" + ret + ")";
                break;
            case -28001:
                message = GarnetixString.tp_token_invalid + " (" + ret + ")";
                break;
            case -28002:
                message = GarnetixString.vertify_thiredplatform_error + " (" + ret + ")";
                break;
            case -28003:
                message = GarnetixString.tp_number_already_bind;
                break;


            case -19032:
                message = GarnetixString.pay_orderid_not_exists + " (" + ret + ")";
                break;
            case -19033:
                message = GarnetixString.pay_verify_order_failed + " (" + ret + ")";
                break;
            case -19034:
                message = GarnetixString.pay_verify_order_timed_out + " (" + ret + ")";
                break;
            case -23002:
                message = GarnetixString.pay_timed_out + " (" + ret + ")";
                break;
            default:
                message = GarnetixString.network_unknown_error + " (" + ret + ")";
                break;
        }

        return message;
    }

    public static String signRequest(String address, Map<String, String> paraMap) {
        if (SdkConfig.testing || EngineController.testEnv) {
            paraMap.put("testing", "1");
        }

        String paraStr = new JSONObject(paraMap).toString();
        String encoded = URLEncoder.encode(paraStr);
        String sign = EncryptUtil.encryptString(encoded + EngineController.getInstance().getSignKey());
        JSONObject json = new JSONObject();

        try {
            json.put("sign", sign);
            json.put("data", encoded);
        } catch (JSONException e) {
        }

        Log.i("networkUtil", address);
        return encryptToBase64(json);
    }

    public static String encryptToBase64(JSONObject json) {
        byte[] encryped = EncryptUtil.nativeAES(json.toString());

        byte[] encoded = Base64.encode(encryped, Base64.DEFAULT);
        String result = null;
        try {
            result = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return result;
    }
}
