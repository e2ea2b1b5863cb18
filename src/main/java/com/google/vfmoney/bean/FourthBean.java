/*
 * Declares FourthBean as a public class with no fields, constructors or methods.
 */
package com.google.vfmoney.bean;

public class FourthBean {

}
