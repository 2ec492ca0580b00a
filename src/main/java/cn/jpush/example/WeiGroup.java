/*
 * Holds a group's public key and title, with a toString showing both.
 */
package cn.jpush.example;

public class WeiGroup {
	public String key;
	public String title;
	@Override
	public String toString() {
		return "WeiGroup [key=" + key + ", title=" + title + "]";
	}
	public WeiGroup(String key,String title){
		this.key=key;
		this.title = title;
	}
}
