/*
 * Holds check state for an applicant: status, checker, check id and time, apply time, district,
 * and the applicant's info object, with check_version as the only numeric field.
 */
package com.galsanex.xpj.serviceBean;

import com.galsanex.xpj.bean.ApplicantInfo;

public class CheckInfo {
	public String is_check;
	public String check_status;
	public String check_user;
	public String check_id;
	public int check_version;
	public ApplicantInfo applicant_info;
	public String check_time;
	public String apply_time;
	public String applicant_uid;
	public String district_id;
}
