/*
 * Holds one record as a serializable bean whose public fields callers read and write directly. The
 * no-argument constructor stamps the key with the creation time. The copy constructor builds a new
 * record from an existing one field by field, and toString lists every field for logging.
 */
package android.liu.bean;

import java.io.Serializable;

public class MellaRo implements Serializable {

	private static final long serialVersionUID = -7212373800997767422L;
	/**
	 * Type codes grow by a factor of ten: 1, 10, 100, 1000 and 10000, so TYPE_MIX is 10000.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PIC = TYPE_TEXT * 10;
	public static final int TYPE_VEDIO = TYPE_PIC * 10;
	public static final int TYPE_AUDIO = TYPE_VEDIO * 10;
	public static final int TYPE_MIX = TYPE_AUDIO * 10;

	public MellaRo() {
		// Field initializers run before the constructor body, so this millisecond string replaces
		// the empty default declared below.
		_Key = System.currentTimeMillis() + "";
	}

	public String _Key = "";// id

	public String _content = "";
	public String _title = "";
	public long _time = -1;
	public int _type = TYPE_TEXT;
	public String _ori = "";
	public String _group = "";
	public int _groupID = 0;
	public String _remark = "";
	public int _sequence = -1;
	public String _field = "";
	public String _link = "";
	public boolean favor = false;

	public String _oriTime = "";

	public MellaRo(MellaRo mellaRo) {
		this._content = mellaRo._content;
		this._field = mellaRo._field;
		this._group = mellaRo._group;
		this._groupID = mellaRo._groupID;
		this._Key = mellaRo._Key;
		this._ori = mellaRo._ori;
		this._oriTime = mellaRo._oriTime;
		this._remark = mellaRo._remark;
		this._sequence = mellaRo._sequence;
		this._title = mellaRo._title;
		this._type = mellaRo._type;
		this._link = mellaRo._link;
	}

	@Override
	public String toString() {
		return "MellaRo [_Key=" + _Key + ", _content=" + _content + ", _title=" + _title + ", _time=" + _time
				+ ", _type=" + _type + ", _ori=" + _ori + ", _group=" + _group + ", _groupID=" + _groupID
				+ ", _remark=" + _remark + ", _sequence=" + _sequence + ", _field=" + _field + ", _link=" + _link
				+ ", favor=" + favor + ", _oriTime=" + _oriTime + "]";
	}

}
