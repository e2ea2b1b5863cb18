package com.google.vfmoney.response;

/**
 * 绑定支付宝的返回，只有status和msg
 */
public class BindAlipayResponse extends BaseResponse {

}
