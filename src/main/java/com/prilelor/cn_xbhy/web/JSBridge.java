package com.prilelor.cn_xbhy.web;

/**
 * js 交互接口
 */
public class JSBridge {

}
