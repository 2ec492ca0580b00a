/*
 * Runs packet splitting and reassembly by hand. A long Chinese text is split by
 * StringDemultiplexing into packets with a max size of 13, a hand-made string is checked with
 * WPacketTools.isPacket, and the packet list is passed back to build with the result logged. A GIF
 * file is then split with a max size of 130. Its packets reach build only through a listener.
 */
package com.liu.test;

import cn.jpush.example.Debug;

import com.liu.customtransport.i.FileDemultiplexing;
import com.liu.customtransport.i.StringDemultiplexing;
import com.liu.customtransport.packet.PacketConfig;
import com.liu.customtransport.packet.WBasePacket;
import com.liu.customtransport.packet.WPacketTools;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class TestAD {

    public static void main(String[] args) {
        String msgContent="UUID是指在一台机器上生成的数字，它保证对在同一时空中的所有机器都是唯一的。通常平台会提供生成UUID的API。UUID按照开放软件基金会(OSF)制定的标准计算，用到了以太网卡地址、纳秒级时间、芯片ID码和许多可能的数字。由以下几部分的组合：当前日期和时间(UUID的第一个部分与时间有关，如果你在生成一个UUID之后，过几秒又生成一个UUID，则第一个部分不同，其余相同)，时钟序列，全局唯一的IEEE机器识别号（如果有网卡，从网卡获得，没有网卡以其他方式获得），UUID的唯一缺陷在于生成的结果串会比较长。关于UUID这个标准使用最普遍的是微软的GUID(Globals Unique Identifiers)。 ";
        StringDemultiplexing stringDemultiplexing =new StringDemultiplexing();
        PacketConfig stringConfig=new PacketConfig.Builder().
                setMaxSize(13).
                build();
        List<WBasePacket> listdata= stringDemultiplexing.demultiplexing(stringConfig,msgContent);
        for ( WBasePacket mWBasePacket:listdata ) {
        }
        String packetText="1-_-2-_- -_- ";
        // Fields in the sample string are separated by "-_-"; the log shows whether isPacket
        // accepts that layout.
        Debug.dLog("data:"+packetText+ " is pack:"+ WPacketTools.isPacket(packetText));
        String data=stringDemultiplexing.build(listdata);
        Debug.dLog("decode:"+data);

        // Resolved against the working directory, so the run must start from the folder holding
        // mellaro_word.
        String testfile=System.getProperty("user.dir")+ File.separator+ "mellaro_word"+File.separator+ "gougou.gif";
        FileDemultiplexing fileDemultiplexing=new FileDemultiplexing();
        // The listener is set before demultiplexing is called, because the file call's return
        // value is ignored and its packets are handled only in onSendPackList.
        fileDemultiplexing.setmFilePackProcessListener(new FileDemultiplexing.FilePackProcessListener() {
            @Override
            public void onSendPackList(List<WBasePacket> list) {
                // The anonymous class can use fileDemultiplexing because that local variable is
                // never reassigned and so is effectively final.
                fileDemultiplexing.build(list);
            }
        });
        PacketConfig fileConfig=new PacketConfig.Builder().
                setMaxSize(130).
                build();
        fileDemultiplexing.demultiplexing(fileConfig,testfile);

    }

}
