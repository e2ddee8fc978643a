/*
 * Builds the signed order string for a mobile payment request. The setters fill the order fields,
 * and getOrderInfo joins them with fixed service parameters into a list of key="value" pairs.
 * getPayInfo then signs that list with AliPaySignUtils and appends the URL-encoded signature and
 * the sign type. Every field should be set before getPayInfo, because an unset one is written as
 * the text null.
 */
package com.drasania.mppayment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * 支付宝订单信息 
 */
public class AliPayOrder {

	// 合作商户ID
	private String partner;
	// 商户收款的支付宝账号
	private String seller_id;
	//商家私钥
	private String RSA_PRIVATE;
	// 异步通知地址
	private String notify_url;

	private String out_trade_no;

	private String subject;

	private String body;

	/**
	 * Kept as text and copied into the order string unchanged; no formatting or range check is
	 * done here.
	 */
	private String total_fee;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	/** 
	 * create the order info. 创建订单信息 
	 *  
	 */
	public String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller_id + "\"";
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + total_fee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		String it_b_pay = "30m";
		// A fixed 30-minute timeout for an unpaid trade is written into every order.
		orderInfo += "&it_b_pay=" + "\"" + it_b_pay + "\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Parameters appear in a fixed order, and the signature is computed over this exact
		// string, so reordering or adding a field changes what gets signed.
		return orderInfo;
	}

	/**
	 * 
	 * <p>
	 * <b>获取签名后的支付信息</b>
	 * </p>
	 *
	 * @return
	 */
	public String getPayInfo() {
		// The signature covers exactly the unsigned order text; the sign and sign_type parameters
		// are appended afterwards and are not part of the signed content.
		String payInfo = this.getOrderInfo();

		// 对订单做RSA 签名 
		String sign = AliPaySignUtils.sign(payInfo, RSA_PRIVATE);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run; if it did, the
			// unencoded signature would be appended.
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		payInfo += "&sign=" + "\"" + sign + "\"&" + getSignType();

		// Result shape: the order text, then &sign="<encoded signature>"&sign_type="RSA".
		return payInfo;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
