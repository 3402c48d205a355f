/*
 * Generic list item bean holding a section, type, id, display text and three extra strings.
 * Ordinary items default to type 1, while getSeperator builds type-0 heading items.
 */
package com.solnovik.confpal.c.model;

public class BaseModel extends BaseBean {
	private static final long serialVersionUID = -8967779912728633706L;

	/**
	 * Builds a separator item that shows title, marked by type 0, section -1 and id 0. Its string,
	 * description and other fields are left null.
	 */
	public static BaseModel getSeperator(String title){
		BaseModel m = new BaseModel();
		m.setBmText(title);
		m.setBmType(0);
		m.setBmSection(-1);
		m.setBmId(0);
		
		return m;
	}
	
	private int bmSection;
	/**
	 * Defaults to 1, so any item not built by getSeperator starts with a non-zero type.
	 */
	private int bmType = 1;
	private String bmText;
	private int bmId;
	private String bmString;
	private String bmDescription;
    private String other;

	public int getBmSection() {
		return bmSection;
	}
	public void setBmSection(int bmSection) {
		this.bmSection = bmSection;
	}
	public int getBmType() {
		return bmType;
	}
	public void setBmType(int bmType) {
		this.bmType = bmType;
	}
	public String getBmText() {
		return bmText;
	}
	
	public int getBmId(){
		return bmId;
	}
	
	public void setBmText(String bmText) {
		this.bmText = bmText;
	}
	
	public void setBmId(int bmId){
		this.bmId = bmId;
	}
	
	public String getBmString() {
		return bmString;
	}
	public void setBmString(String bmString) {
		this.bmString = bmString;
	}
	public String getBmDescription() {
		return bmDescription;
	}
	public void setBmDescription(String bmDescription) {
		this.bmDescription = bmDescription;
	}

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
