package com.garnetix.event.handler;

/**
 * <p>切换账号结果接口：切换以一次登录结束</p>
 *
 */
public abstract class SwitchUserHandler extends UserLoginHandler {
}
