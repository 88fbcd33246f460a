/*
 * Serializable dictionary entry with a numeric id, a code, a name, a value, a class code and a
 * remark, all exposed through plain getters and setters with no checks.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class ParamDict implements Serializable {
	private static final long serialVersionUID = 2604511709212079168L;

	private Long id;
	private String code;
	private String name;
	private String value;
	private String classCode;
	private String remark;

	public String getClassCode() {
		return classCode;
	}

	public String getCode() {
		return code;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getValue() {
		return value;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Builds a labelled dump with no closing bracket, in which null fields print as "null". For
	 * example, id 5 and code "A" with the rest unset gives "[ParamDict: ID: 5 CODE: A NAME: null
	 * VALUE: null CLASSCODE: null REMARK: null".
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("[ParamDict:");
		buff.append(" ID: ");
		buff.append(this.id);
		buff.append(" CODE: ");
		buff.append(this.code);
		buff.append(" NAME: ");
		buff.append(this.name);
		buff.append(" VALUE: ");
		buff.append(this.value);
		buff.append(" CLASSCODE: ");
		buff.append(this.classCode);
		buff.append(" REMARK: ");
		buff.append(this.remark);
		return buff.toString();
	}

}
