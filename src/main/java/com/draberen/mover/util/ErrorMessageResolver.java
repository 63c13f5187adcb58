/*
 * Maps numeric server result codes from login and registration to localized messages. It returns
 * null for codes that should show no message. Static helpers classify account errors and expired
 * logins.
 */
package com.draberen.mover.util;

import android.content.Context;

import com.draberen.mover.R;

/**
 * 处理登录、注册相关的错误消息，判断是否需要提示账号退出错误
 */
public class ErrorMessageResolver {
    private Context context;
    public ErrorMessageResolver(Context context) {
        this.context = context;
    }
    public String getErrorMessage(int code){
        String str = null;
        // Initial value only. Every case and the default branch assign resId again.
        int resId = R.string.serverError;
        switch (code) {
            case 1501:
                resId = R.string.inputVerificationCode;
                break;
            case 1502:
                resId = R.string.inputVerificationCode;
                break;
            case 1106: //服务器中不存在该邮箱或者手机
                resId = R.string.no_account;
                break;
            case 1107:
            	resId =  R.string.passwordError;
            	break;
            case 1205: 
                resId =  R.string.unregisteredPhone;
                break;
            case 1208: 
                resId =  R.string.unregisteredEmail;
                break;
            case 1204:
                resId =  R.string.phoneNumFormatError;
                break;
            case 1206:
                resId =  R.string.duplicatePhone;
                break;
            case 1207:
                resId = R.string.emailFormatError;
                break;
            case 1209: 
            	resId =  R.string.duplicateEmail;
                break;
            case 1301:
            case 1302:
            case 1303:
            case 1402	:
            	resId =  R.string.erroVerificationCode;
            	break;
            case 1304:
            	resId =  R.string.verificationCodeMoreTimes;
            	break;
        	case 901:
        	case 503999:
        		resId = R.string.serverError;
        		break;
            case 902:
            case 400999:
                resId = R.string.versionlow;
                break;
        	case 0:
        	case 1001:
        	case 1002:
        	case 1003:
        	case 1102:
        	case 1210:
        	case 1212:
        	case 9001:
        	case 9002:
        		// -1 means show no message, so getErrorMessage returns null for these codes,
        		// including 0.
        		resId = -1;
        		break;
            case 1602:
                resId = R.string.ticket_not_yet;
                break;
        	default:
        		// Unlisted codes above 900 are silenced, so 1105 returns null. Codes of 900 or
        		// below fall back to the server error text, so 500 returns that text.
        		if(code > 900) {
        			resId = -1;
        		} else {
        			resId = R.string.serverError;
        		}
        		break;
        	}
        // getString runs only for real resource ids, never for the -1 sentinel.
        if (resId != -1) {
            str = context.getString(resId);
        }
        return str;
    }
    
    public static boolean isAccountError(int code) {
    	// 1602 counts as an account error and still gets the ticket_not_yet text. 1601 has no case
    	// and is above 900, so it gets a null message.
    	return code == 1106 || code == 1601 || code == 1602;
    }
    
    public static boolean isLoginExpired(int code) {
    	// 401001 has no case in getErrorMessage, so it falls to the default branch and gets a null
    	// message.
    	return code == 401001;
    }
}
