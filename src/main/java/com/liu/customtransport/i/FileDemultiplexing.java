/*
 * Cuts a file into chunks of up to 800 bytes and writes such chunks back into a file.
 * demultiplexing frames the chunks with a start packet and an end packet, and hands them to the
 * FilePackProcessListener as they accumulate. With a listener set, every packet reaches it and the
 * returned list ends empty. Bytes travel in Strings through ISO-8859-1, which maps each byte to
 * one char and back.
 */
package com.liu.customtransport.i;

import cn.jpush.example.Debug;

import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileDemultiplexing implements WDemultiplexing<String> {
	 /**
	  * Rebuilt on every demultiplexing call and replaced after each hand-off, so it only ever
	  * holds the packets not yet passed on.
	  */
	 ArrayList<WBasePacket> list = null;
	 FilePackProcessListener  mFilePackProcessListener;

	@Override
	public List<WBasePacket> demultiplexing(PacketConfig config, String wei) {
		try {
			File file = new File(wei);
			InputStream is = new FileInputStream(file);
			long len = file.length();
			list = new ArrayList<WBasePacket>();
			WBasePacket tmppack = null;
			String id = "file" + UUID.randomUUID().toString();
			int count = (int) len;

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buffer = new byte[800];
			int length = 0;
			int sendSize = 0;
			tmppack =  new WBasePacket(  -112, sendSize, new String("test.gif".getBytes(),"ISO-8859-1"), id);
			list.add(tmppack);
			
			while ((length = is.read(buffer)) != -1) {
				Debug.dLog("---------------------------------------------------------");
				bao.reset();
				bao.write(buffer,0, length);
				// Sequence is the chunk's byte offset and count is the file's total length, e.g. a
				// 2000-byte file gives chunks at 0, 800 and 1600, each with count 2000.
				tmppack = new WBasePacket(sendSize, count, new String(bao.toByteArray(),"ISO-8859-1"), id);
				list.add(tmppack);
				Debug.dLog("string len:"
						+ tmppack.content.length() + ",byte len:" + length + "  ");

				// Flushes whenever two packets are waiting. The first pass sends the start packet
				// with the chunk at 0, and later chunks go out in pairs, so for 2000 bytes the
				// chunks at 800 and 1600 travel together and the end packet goes alone.
				if ( list.size()  > 1 ) {
					if(mFilePackProcessListener !=null){
						mFilePackProcessListener.onSendPackList(list);
					}
					list = new ArrayList<WBasePacket>();
				}
				sendSize += length;
			}
			tmppack =  new WBasePacket(  -111,  sendSize, new String("test.gif".getBytes(),"ISO-8859-1"), id);
			list.add(tmppack);
			Debug.dLog("string all size:"
					+ sendSize + ",get total len:"  + len + "  ");
			
			if ( list.size()  > 0 ) {
				if(mFilePackProcessListener !=null){
					mFilePackProcessListener.onSendPackList(list);
					list = new ArrayList<WBasePacket>();
				}
			}
			bao.reset();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The returned list holds only packets that were not handed to the listener.
		return list;
	}

	public FilePackProcessListener getmFilePackProcessListener() {
		return mFilePackProcessListener;
	}

	public void setmFilePackProcessListener(FilePackProcessListener mFilePackProcessListener) {
		this.mFilePackProcessListener = mFilePackProcessListener;
	}

	@Override
	public String build(List<WBasePacket> list) {
		RandomAccessFile fos = null;
		try {
			String  filepath = System.getProperty("user.dir") + File.separator
					+ "mellaro_word" + File.separator  + "copy_sql.txt";
			File f =new File(filepath);
			if(!f.exists()){
				f.createNewFile();
			}
			
			fos = new RandomAccessFile(f,"rw" );
			
			for (WBasePacket pack : list) {
				// The start and end packets (negative sequences) carry no file bytes.
				if (pack.sequence < 0)
					continue;
				Debug.dLog("---------------------------------------------------------");
				// Seeking to each packet's offset lets packets arrive in any order.
				fos.seek(pack.sequence);
				byte[] data=pack.content.getBytes("ISO-8859-1");
				Debug.dLog("(string len:" + pack.content.length()
						+ ",byte len:" + data.length  + ")");
				fos.write(data);
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// null tells the caller that the file was not rebuilt
		return null;
	}
	
	public interface FilePackProcessListener{
		public void onSendPackList(List<WBasePacket> list);
	}

}
