/*
 * Keeps one shared instance that reacts to HTTP error codes, or to a missing login token, by
 * showing an error toast and opening LoginOrRegisterActivity. The context is cast to Activity, so
 * callers must pass an Activity.
 */
package com.zalvevel.gathering.util;

import android.app.Activity;
import android.content.Context;

import com.zalvevel.gathering.LoginOrRegisterActivity;
import com.zalvevel.gathering.view.ToastUtil;

public class HandlerMessageCode {

    private static HandlerMessageCode handlerMessageCode;
    private Context context;

    private HandlerMessageCode(Context context) {
        this.context = context;
    }

    public static HandlerMessageCode newInstance(Context context) {
        if (handlerMessageCode == null) {
            handlerMessageCode = new HandlerMessageCode(context);
        }
        // Rebound on every call, so the toast and navigation use the latest caller's context.
        handlerMessageCode.context = context;
        return handlerMessageCode;
    }

    /**
     * 处理http请求错误码
     *
     * @param httpCode
     */
    public void handHttpCode(int httpCode) {
        // 401 and 403 give a login-timeout message, and every other code, including the 400 sent
        // by isValidUser, says the user is not logged in; all branches then open the login screen.
        switch (httpCode) {
            default:
                ToastUtil.show(context, "您尚未登录", ToastUtil.ERROR);
                ActivityUtil.goToNewActivity((Activity) context, LoginOrRegisterActivity.class);
                break;
            case 403:
                ToastUtil.show(context, "登录超时，请重新登录", ToastUtil.ERROR);
                ActivityUtil.goToNewActivity((Activity) context, LoginOrRegisterActivity.class);
                break;
            case 401:
                ToastUtil.show(context, "登录超时，请重新登录", ToastUtil.ERROR);
                ActivityUtil.goToNewActivity((Activity) context, LoginOrRegisterActivity.class);
                break;
        }
    }

    /**
     * 判断当前用户是否已经登录
     *
     * @return
     */
    public boolean isValidUser() {
        boolean flag = false;
        // Reads the token through ShareDataUtil, whose own context stays fixed from its first
        // creation.
        String token = ShareDataUtil.newInstance(context).getStringValue("token");
        // Null or empty counts as logged out, while a single space does not, unlike
        // StringUtil.isNullOrLengthZero.
        if(token == null || "".equals(token)) {
            handHttpCode(400);
        }else {
            flag = true;
        }
        return flag;
    }
}
