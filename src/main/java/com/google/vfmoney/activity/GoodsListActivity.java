package com.google.vfmoney.activity;

/**
 * 商品列表：即HtmlActivity，以WEB_TITLE和WEB_URL打开商品页面，其中wsq://app=链接打开商品详情
 */
public class GoodsListActivity extends HtmlActivity {

}
