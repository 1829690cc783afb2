/*
 * Holds a comment query result as plain Serializable data. base carries hotel-wide ratings and
 * counts, and list carries the comments of single visitors. Each field is public and also has a
 * getter and setter. Nothing is computed or checked. Both nested types are inner (non-static)
 * classes, so each instance keeps a reference to a GetCommentData and can only be created through
 * one.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;
import java.util.List;

public class GetCommentData implements Serializable {

	/**
	 * Fixed so the serialized form stays readable after edits that do not change the fields'
	 * layout.
	 */
	private static final long serialVersionUID = 2432304044008240830L;
	
	/**
	 * Null until set, as is list.
	 */
	public HotelCommentInfo base;
	public List<VisitorCommentInfo> list;
	
	public HotelCommentInfo getBase() {
		return base;
	}
	
	public void setBase(HotelCommentInfo base) {
		this.base = base;
	}
	
	public List<VisitorCommentInfo> getList() {
		return list;
	}
	
	public void setList(List<VisitorCommentInfo> list) {
		this.list = list;
	}
	
	/**
	 * As an inner class it is serialized together with its enclosing GetCommentData. That works
	 * because the outer class is Serializable too.
	 */
	public class HotelCommentInfo implements Serializable{

		private static final long serialVersionUID = 5356923334790209909L;
		
		/**
		 * An overall score and four sub-scores, stored as floats with no range enforced.
		 */
		public float points;
		public float health;
		public float server;
		public float tools;
		public float address;
		
		/**
		 * Four separate counts. Nothing here ties allNums to goodNums plus nomalNums.
		 */
		public int commentPeople;
		public int allNums;
		public int goodNums;
		public int nomalNums;
		
		public float getPoints() {
			return points;
		}
		public void setPoints(float points) {
			this.points = points;
		}
		public float getHealth() {
			return health;
		}
		public void setHealth(float health) {
			this.health = health;
		}
		public float getServer() {
			return server;
		}
		public void setServer(float server) {
			this.server = server;
		}
		public float getTools() {
			return tools;
		}
		public void setTools(float tools) {
			this.tools = tools;
		}
		public float getAddress() {
			return address;
		}
		public void setAddress(float address) {
			this.address = address;
		}
		public int getCommentPeople() {
			return commentPeople;
		}
		public void setCommentPeople(int commentPeople) {
			this.commentPeople = commentPeople;
		}
		public int getAllNums() {
			return allNums;
		}
		public void setAllNums(int allNums) {
			this.allNums = allNums;
		}
		public int getGoodNums() {
			return goodNums;
		}
		public void setGoodNums(int goodNums) {
			this.goodNums = goodNums;
		}
		public int getNomalNums() {
			return nomalNums;
		}
		public void setNomalNums(int nomalNums) {
			this.nomalNums = nomalNums;
		}
		
	}
	
	/**
	 * Also an inner class, so the same serialization and construction rule applies as for
	 * HotelCommentInfo.
	 */
	public class VisitorCommentInfo implements Serializable {

		private static final long serialVersionUID = 368726621801259229L;
		
		/**
		 * dtime is kept as text and never parsed here, and imgs may be null.
		 */
		public String face;
		public String tel;
		public String dtime;
		public String content;
		public String[] imgs;
		/**
		 * The same five score fields as the hotel summary, but for one comment.
		 */
		public float points;
		public float health;
		public float server;
		public float tools;
		public float address;
		
		public String getFace() {
			return face;
		}
		public void setFace(String face) {
			this.face = face;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public String getDtime() {
			return dtime;
		}
		public void setDtime(String dtime) {
			this.dtime = dtime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		/**
		 * Returns the array itself, so changes made by the caller change this object.
		 */
		public String[] getImgs() {
			return imgs;
		}
		public void setImgs(String[] imgs) {
			this.imgs = imgs;
		}
		public float getPoints() {
			return points;
		}
		public void setPoints(float points) {
			this.points = points;
		}
		public float getHealth() {
			return health;
		}
		public void setHealth(float health) {
			this.health = health;
		}
		public float getServer() {
			return server;
		}
		public void setServer(float server) {
			this.server = server;
		}
		public float getTools() {
			return tools;
		}
		public void setTools(float tools) {
			this.tools = tools;
		}
		public float getAddress() {
			return address;
		}
		public void setAddress(float address) {
			this.address = address;
		}
		
	}
}
