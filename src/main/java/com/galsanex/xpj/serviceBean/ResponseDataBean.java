/*
 * Payload carried in ReturnBean.response_data: terminal info and its altered position, a list of
 * ListItem entries, statistics, link and check info, visit times, and district and applicant info.
 * The day, week and month fields each hold a WeekBean with counts and a rate for that period.
 */
package com.galsanex.xpj.serviceBean;

import com.galsanex.xpj.bean.ApplicantInfo;
import com.galsanex.xpj.bean.DistrictInfo;

import java.util.List;

public class ResponseDataBean {


	public TerminalAlterInfo terminal_alter_info;

	public String is_visit;
	public String apply_time;

	public StaticsInfoBean statics_info;

	public List<ListItem> list;

	public String postman_number;

	public LinkInfo link_info;

	public CheckInfo check_info;

	public TerminalInfo terminal_info;
	public String manufacturer_id;
	public String visit_time;
	public WeekBean day;
	public WeekBean week;
	public WeekBean month;

	public DistrictInfo district_info;

	public List<String> week_visit_time_list;

	public ApplicantInfo applicant_info;

}
