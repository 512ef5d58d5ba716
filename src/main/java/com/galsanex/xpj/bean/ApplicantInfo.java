package com.galsanex.xpj.bean;

/**
 * 申请人 信息
 *
 */
public class ApplicantInfo {

    /**
     * 申请日期
     */
    public String application_date ;
    /**
     * 申请人 用户名
     */
    public String applicant_name ;
    /**
     * 申请人 uid
     */
    public String applicant_uid ;
    /**
     * 申请人 登录名，用户名
     */
    public   String username;
    /**
     * The no-argument constructor leaves every field null until it is assigned.
     */
    public ApplicantInfo(){}



}
