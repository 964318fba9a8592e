/*
 * Helpers shared by the requests: choosing the primary or backup API host, turning a result code
 * into a localized message, and packing a parameter map into a signed, encrypted Base64 string,
 * which PingbackRequest uses. Host choice depends on two global flags: SdkConfig.useBackupUrl,
 * which the executor's retry logic sets, and EngineController.testEnv.
 */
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
        // The backup flag is checked first, so once the executor sets it, the test and live
        // environments both use the backup host.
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
        // Makes the same test-or-live choice with the backup prefixes; the executor swaps the
        // primary host for this one in a failing request's address.
        if (EngineController.testEnv) {
            return "https://testb." + SdkConfig.domain;
        } else {
            return "https://apib." + SdkConfig.domain;
        }
    }

    /**
     * Each known code maps to its GarnetixString text followed by the code in brackets, so code c
     * gives text + " (c)". Unknown codes get the generic unknown-error text with the code.
     */
    public static String getErrorMessage(int ret) {
        String message = null;

        switch (ret) {
            case NetworkCode.NETWORK_NOT_AVAILABLE:
                message = GarnetixString.network_not_available + " (" + ret + ")";
                break;
            case NetworkCode.NETWORK_TIMED_OUT:
                message = GarnetixString.network_timed_out + " (" + ret + ")";
                break;
            case NetworkCode.REQUEST_PARAMETER_ERROR:
                message = GarnetixString.request_parameter_error + " (" + ret + ")";
                break;
            case NetworkCode.CLIENT_REQUEST_APPID_ERROR:
                message = GarnetixString.client_request_appid_error + " (" + ret + ")";
                break;
            case NetworkCode.UNAUTHORIZED_ACCESS:
                message = GarnetixString.unauthorized_access + " (" + ret + ")";
                break;

            case NetworkCode.CLIENT_ERROR:
                message = GarnetixString.client_error + " (" + ret + ")";
                break;

            case NetworkCode.INTERFECE_UNAUTHORIZED_ACCESS:
                message = GarnetixString.interfece_unauthorized_access + " (" + ret + ")";
                break;

            case NetworkCode.TOKEN_INVALID:
                message = GarnetixString.token_invalid + " (" + ret + ")";
                break;

            case NetworkCode.REQUEST_NOTRECOGNIZED:
                message = GarnetixString.request_notrecognized + " (" + ret + ")";
                break;

            case NetworkCode.ACCOUNT_F_N_LEGAL:
                message = GarnetixString.account_f_n_legal + " (" + ret + ")";
                break;

            case NetworkCode.PASS_F_N_LEGAL:
                message = GarnetixString.pass_f_n_legal + " (" + ret + ")";
                break;

            case NetworkCode.ACCOUNT_DISPEAR:
                message = GarnetixString.account_dispear + " (" + ret + ")";
                break;

            case NetworkCode.USERNAME_PASSWORD_ERROR:
                message = GarnetixString.network_login_password_incorrect + " (" + ret + ")";
                break;

            case NetworkCode.CANOT_REGIST:
                message = GarnetixString.canot_regist + " (" + ret + ")";
                break;

            case NetworkCode.REIGST_ERROR:
                message = GarnetixString.reigst_error + " (" + ret + ")";
                break;

            case NetworkCode.USERNAME_EXISTS:
                message = GarnetixString.network_register_username_exists + " (" + ret + ")";
                break;

            case NetworkCode.ACCOUNT_VERTIFY_ERROR:
                message = GarnetixString.account_vertify_error + " (" + ret + ")";
                break;

            case NetworkCode.EMAIL_FORMAT_INCORRECT:
                message = GarnetixString.email_format_incorrect + " (" + ret + ")";
                break;

            case NetworkCode.EMAIL_HAS_BEEN_BOUND:
                message = GarnetixString.network_email_has_been_bound + " (" + ret + ")";
                break;

            case NetworkCode.EMAIL_NOT_REGISTERED:
                message = GarnetixString.email_not_registered + " (" + ret + ")";
                break;

            case NetworkCode.BOUND_EMAIL_ALREADY:
                message = GarnetixString.bound_email_already + " (" + ret + ")";
                break;

            case NetworkCode.SEVENGA_ERROR_ALREADY_IS_FORMAL_USER:
                message = GarnetixString.alreay_upgrade + " (" + ret + ")";
                break;

            case NetworkCode.BIND_MUCHACCOUNT:
                message = GarnetixString.bind_muchaccount + " (" + ret + ")";
                break;
            case NetworkCode.NOTSET_TWITTER_CONF:
                message = GarnetixString.notset_twitter_conf + " (" + ret + ")";
                break;
            case NetworkCode.FORBIDDEN_REGIST:
                message = GarnetixString.forbidden_regist + " (" + ret + ")";
                break;
            case NetworkCode.FORBIDDEN_LOGIN:
                message = GarnetixString.forbidden_login + " (" + ret + ")";
                break;
            case NetworkCode.TP_TOKEN_INVALID:
                message = GarnetixString.tp_token_invalid + " (" + ret + ")";
                break;
            case NetworkCode.VERTIFY_THIREDPLATFORM_ERROR:
                message = GarnetixString.vertify_thiredplatform_error + " (" + ret + ")";
                break;
            case NetworkCode.TP_NUMBER_ALREADY_BIND:
                // This is the only case that returns the text without the bracketed code.
                message = GarnetixString.tp_number_already_bind;
                break;


            case NetworkCode.PAY_ORDERID_NOT_EXISTS:
                message = GarnetixString.pay_orderid_not_exists + " (" + ret + ")";
                break;
            case NetworkCode.PAY_VERIFY_ORDER_FAILED:
                message = GarnetixString.pay_verify_order_failed + " (" + ret + ")";
                break;
            case NetworkCode.PAY_VERIFY_ORDER_TIMED_OUT:
                message = GarnetixString.pay_verify_order_timed_out + " (" + ret + ")";
                break;
            case NetworkCode.PAY_TIMED_OUT:
                message = GarnetixString.pay_timed_out + " (" + ret + ")";
                break;
            default:
                message = GarnetixString.network_unknown_error + " (" + ret + ")";
                break;
        }

        return message;
    }

    /**
     * The caller's map is changed in place: in testing or the test environment, testing=1 is added
     * before signing, so that flag ends up inside the signed data.
     */
    public static String signRequest(String address, Map<String, String> paraMap) {
        if (SdkConfig.testing || EngineController.testEnv) {
            paraMap.put("testing", "1");
        }

        // The map becomes a JSON string, which is URL-encoded with the one-argument encoder
        // (platform default charset). The sign is EncryptUtil.encryptString applied to that text
        // followed by the engine's sign key. Sign and encoded text then go into a new JSON object,
        // which encryptToBase64 turns into the returned string.
        String paraStr = new JSONObject(paraMap).toString();
        String encoded = URLEncoder.encode(paraStr);
        String sign = EncryptUtil.encryptString(encoded + EngineController.getInstance().getSignKey());
        JSONObject json = new JSONObject();

        try {
            json.put("sign", sign);
            json.put("data", encoded);
        } catch (JSONException e) {
        }

        // The address is only logged and does not enter the signature.
        Log.i("networkUtil", address);
        return encryptToBase64(json);
    }

    /**
     * Encrypts the JSON text with EncryptUtil.nativeAES, then Base64-encodes the bytes.
     * Base64.DEFAULT wraps lines, so long output contains newline characters.
     */
    public static String encryptToBase64(JSONObject json) {
        byte[] encryped = EncryptUtil.nativeAES(json.toString());

        byte[] encoded = Base64.encode(encryped, Base64.DEFAULT);
        String result = null;
        try {
            // Base64 output is plain ASCII, so decoding it as UTF-8 leaves it unchanged.
            result = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return result;
    }
}
