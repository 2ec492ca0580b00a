/*
 * One packet and its text form count-_-sequence-_-id-_-content, written by getData and read back
 * by the String constructor.
 */
package com.liu.customtransport.packet;

public class WBasePacket {
	public static final String SPLITSTR = "-_-";
	public int sequence;//包序号
	public int count;//包总数
	public String id;//唯一标识，用于区别一帧多个包
	public String content;
	public WBasePacket(int sequence, int count, String content, String guid ){
		this.sequence = sequence;
		this.content = content;
		this.count = count;
		this.id = guid;
	}
	
	public WBasePacket(String data) {
		// Text without the separator leaves every field at its default, 0 or null; text with fewer
		// than four parts throws at the array access.
		if (data != null && data.contains(SPLITSTR)) {
			String str[] = data.split(SPLITSTR);
			this.count = Integer.valueOf(str[0]);
			this.sequence = Integer.valueOf(str[1]);
			this.id = str[2];
			this.content = str[3];
		}
	}
	
	public String getData(){
		if(content!=null && content.contains(SPLITSTR)){
			// Rewrites the content field itself, so later reads see >_< instead of the separator.
			content = content.replace(SPLITSTR, ">_<");
		}
		return  count+SPLITSTR+sequence+SPLITSTR+id+SPLITSTR+content;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WBasePacket [sequence=");
		builder.append(sequence);
		builder.append(", count=");
		builder.append(count);
		builder.append(", id=");
		builder.append(id);
		builder.append(", content=");
		builder.append(content);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
