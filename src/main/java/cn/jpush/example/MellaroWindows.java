/*
 * Runs either as a Swing desktop form or as a command-line launcher, chosen in main by its first
 * argument. With no command, the Swing Application Framework calls startup, which builds the form
 * and its menus and then shows the frame. The form takes a message, an image link, a link, a group
 * and a test flag. Save and send-now read the same fields and write them to the cache; save then
 * queues a JSON string through MellaroService, and send-now sends at once through
 * JPushClientSimpleApi. Other buttons count rows in the database table, start or stop
 * MainSendService, and the encoding menu reloads the group list.
 */
package cn.jpush.example;

import cn.mellaro.db.SimpleDefaultDBHelper;
import cn.mellaro.db.TmpDBHelper;
import cn.mellaro.liu.robot.RobotSpiderService;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application together with its main frame.
 */
public class MellaroWindows extends SingleFrameApplication {
    private JMenuBar menuBar;
    private JButton bntStartService;
    private JLabel jLabelMsg;
    /**
     * Its items are the keys of the group map from Configs; handlers turn the selected key back
     * into the map's value before saving or sending.
     */
    private JComboBox jComboBoxGroup;
    private JEditorPane jEditorPaneImgLink;
    /**
     * Selected by default, so the test flag starts out true; it picks TmpDBHelper over
     * SimpleDefaultDBHelper for the row count and is passed on as the test argument when saving or
     * sending.
     */
    private JCheckBox jCheckBoxTest;
    private JButton jButtonSave;
    private JButton jButtonSendNow;
    private JEditorPane jEditorPaneLink;
    private JLabel jLabelLink;
    private JPanel jPanelLink;
    private JButton jButtonToast;
    private JButton btnCloseService;
    private JPanel jPanelSpinner;
    private JPanel jPanelResult;
    private JLabel jLabelImgLink;
    private JLabel jLabelResult;
    private JLabel jLabelServiceResult;
    private JEditorPane jEditorMsg;
    private JPanel jPanelAdd;
    private JPanel jPanelImgLink;
    private JPanel topPanel;
    private JMenuItem jMenuItemUnicode;
    private JMenuItem jMenuItemGBK2312;
    private JMenuItem jMenuItemUTF8;
    private JMenuItem jMenuItemGBK;
    private JMenu encodeMenu;
    private JMenuItem jMenuItemSave;
    private JMenuItem jMenuItemOpen;
    private JMenuItem jMenuItemNewFile;
    private JMenu fileMenu;
    private JPanel contentPanel;

    /**
     * The File menu's open item finds this method through getAppActionMap under the name "open";
     * the body is empty, so choosing the item does nothing.
     */
    @Action
    public void open() {
    }

    @Action
    public void save() {
    }

    @Action
    public void newFile() {
    }

    private ActionMap getAppActionMap() {
        return Application.getInstance().getContext().getActionMap(this);
    }

     /**
      * The framework calls this once after launch; it builds the panels from the top down, then
      * the menu bar, and only then calls show.
      */
     @Override
    protected void startup() {
        // Set on the main frame before show() lays out topPanel inside it; show() packs the frame
        // to this preferred size.
        this.getMainFrame().setPreferredSize(new java.awt.Dimension(821, 476));

        topPanel = new JPanel();
        // Y_AXIS stacks the children vertically, so contentPanel's rows appear in the order they
        // are added below.
        BoxLayout panelLayout = new BoxLayout(topPanel, BoxLayout.Y_AXIS);
        topPanel.setLayout(panelLayout);
        topPanel.setPreferredSize(new java.awt.Dimension(500, 300));
        {
            contentPanel = new JPanel();
            BoxLayout contentPanelLayout = new BoxLayout(contentPanel, javax.swing.BoxLayout.Y_AXIS);
            contentPanel.setLayout(contentPanelLayout);
            topPanel.add(contentPanel);
            contentPanel.setPreferredSize(new java.awt.Dimension(765, 356));

            jPanelAdd = new JPanel();
            contentPanel.add(jPanelAdd);
            FlowLayout jPanelAddLayout = new FlowLayout();
            jPanelAdd.setLayout(jPanelAddLayout);
            jPanelAdd.setPreferredSize(new java.awt.Dimension(790, 163));
            jPanelAdd.setSize(790, 200);
            {
                jLabelMsg = new javax.swing.JLabel();
                BoxLayout jLabelMsgLayout = new BoxLayout(jLabelMsg, javax.swing.BoxLayout.X_AXIS);
                jLabelMsg.setLayout(jLabelMsgLayout);
                jPanelAdd.add(jLabelMsg);
                jLabelMsg.setName("jLabelMsg");
            }
            {
                jEditorMsg = new javax.swing.JEditorPane();
                jPanelAdd.add(jEditorMsg);
                // Selecting all text on focus lets the user type over the previous message without
                // clearing it first.
                jEditorMsg.addFocusListener(new FocusAdapter() {

                    @Override
                    public void focusGained(FocusEvent e) {
                        jEditorMsg.selectAll();
                        super.focusGained(e);
                    }
                });
                jEditorMsg.setName("jEditorMsg");
                jEditorMsg.setPreferredSize(new java.awt.Dimension(623, 112));
                jEditorMsg.setBorder(new LineBorder(Color.BLACK, 1, false));
            }
            {
                jPanelImgLink = new JPanel();
                contentPanel.add(jPanelImgLink);
                jPanelImgLink.setPreferredSize(new java.awt.Dimension(813, 123));
                {
                    jLabelImgLink = new javax.swing.JLabel();
                    jPanelImgLink.add(jLabelImgLink);
                    jPanelImgLink.add(getJEditorPaneImgLink());
                    jPanelImgLink.add(getJPanelLink());
                    jLabelImgLink.setName("jLabelImgLink");
                }
            }
            {
                jPanelSpinner = new JPanel();
                contentPanel.add(jPanelSpinner);
                jPanelSpinner.setPreferredSize(new java.awt.Dimension(654, 53));
                {
                    // The DefaultComboBoxModel array constructor selects the first key when the
                    // map is non-empty; with an empty map nothing is selected and getSelectedItem
                    // returns null.
                    ComboBoxModel jComboBoxGroupModel =
                            new DefaultComboBoxModel<>(Configs.getWeiGroupFromCache().keySet().toArray());
                    jComboBoxGroup = new JComboBox<>();
                    jPanelSpinner.add(jComboBoxGroup);
                    jComboBoxGroup.setModel(jComboBoxGroupModel);
                }
                {
                    jCheckBoxTest = new JCheckBox();
                    jCheckBoxTest.setSelected(true);
                    jPanelSpinner.add(jCheckBoxTest);
                    jCheckBoxTest.setName("jCheckBoxTest");
                    jCheckBoxTest.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                            jCheckBoxTestActionPerformed(evt);
                        }
                    });

                }
                {
                    jButtonSave = new JButton();
                    jPanelSpinner.add(jButtonSave);
                    jButtonSave.setName("jButtonSave");
                    jButtonSave.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                            jButtonSaveActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonToast = new JButton();
                    jPanelSpinner.add(jButtonToast);
                    jButtonToast.setName("jButtonToast");
                    jButtonToast.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                            jButtonToastActionPerformed(evt);
                        }
                    });
                }
                {
                    // The lazy getter creates the send-now button here; later calls return the
                    // same instance.
                    jPanelSpinner.add(getJButtonSendNow());
                }
            }
            {
                jPanelResult = new JPanel();
                contentPanel.add(jPanelResult);
                jPanelResult.setPreferredSize(new java.awt.Dimension(654, 53));
                {
                    jLabelResult = new javax.swing.JLabel();
                    jPanelResult.add(jLabelResult);
                    // These getters create the start and stop buttons and wire them on their first
                    // call, which happens here.
                    jPanelResult.add(getBntStartService());
                    jPanelResult.add(getBtnCloseService());
                    jLabelResult.setName("jLabelResult");
                }
            }
            {
                jLabelServiceResult = new javax.swing.JLabel();
                jPanelResult.add(jLabelServiceResult);
                jLabelServiceResult.setName("jLabelServiceResult");
                // This must run after jLabelServiceResult is created, because updateServiceState
                // writes its colour and text.
                updateServiceState();
            }
        }

        {
            menuBar = new JMenuBar();
            {
                fileMenu = new javax.swing.JMenu();
                menuBar.add(fileMenu);
                fileMenu.setName("fileMenu");
                {
                    jMenuItemNewFile = new javax.swing.JMenuItem();
                    fileMenu.add(jMenuItemNewFile);
                    // Each File item takes its Action from the framework map by the name of an
                    // @Action method, so renaming newFile, open or save means changing these
                    // strings too.
                    jMenuItemNewFile.setAction(getAppActionMap().get("newFile"));
                }
                {
                    jMenuItemOpen = new javax.swing.JMenuItem();
                    fileMenu.add(jMenuItemOpen);
                    jMenuItemOpen.setAction(getAppActionMap().get("open"));
                }
                {
                    jMenuItemSave = new javax.swing.JMenuItem();
                    fileMenu.add(jMenuItemSave);
                    jMenuItemSave.setAction(getAppActionMap().get("save"));
                }
            }
            {
                encodeMenu = new JMenu();
                menuBar.add(encodeMenu);
                encodeMenu.setName("encode");
                encodeMenu.setText("encode");
                {
                    jMenuItemGBK = new javax.swing.JMenuItem();
                    encodeMenu.add(jMenuItemGBK);
                    jMenuItemGBK.setAction(getAppActionMap().get("GBK"));
                    // setText runs after setAction, so the menu shows this literal label, and the
                    // ActionListener added below handles the click.
                    jMenuItemGBK.setText("GBK");
                    jMenuItemGBK.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            encodeActionPerformed(e, "GBK");
                        }
                    });
                }
                {
                    jMenuItemUTF8 = new JMenuItem();
                    encodeMenu.add(jMenuItemUTF8);
                    jMenuItemUTF8.setAction(getAppActionMap().get("UTF-8"));
                    jMenuItemUTF8.setText("UTF-8");
                    jMenuItemUTF8.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            encodeActionPerformed(e, "UTF-8");
                        }
                    });
                }
                {
                    jMenuItemGBK2312 = new JMenuItem();
                    encodeMenu.add(jMenuItemGBK2312);
                    jMenuItemGBK2312.setText("GBK-2312");
                    jMenuItemGBK2312.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            // The label reads "GBK-2312", but the name stored in Configs.encodeSet
                            // is "GB2312".
                            encodeActionPerformed(e, "GB2312");
                        }
                    });
                }
                {
                    jMenuItemUnicode = new JMenuItem();
                    encodeMenu.add(jMenuItemUnicode);
                    jMenuItemUnicode.setText("unicode");
                    jMenuItemUnicode.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            encodeActionPerformed(e, "unicode");
                        }
                    });
                }
            }
        }
        // The menu bar is attached before show, so it is part of the frame when the frame is laid
        // out and displayed.
        this.getMainFrame().setJMenuBar(menuBar);
        show(topPanel);
    }

    /**
     * Reads the flag field of the MainSendService singleton and shows blue "service is running"
     * text when it is true, or red "service is closed" text when it is false; startup and both
     * service buttons call it.
     */
    private void updateServiceState() {
        if (MainSendService.getInstance().flag) {
            jLabelServiceResult.setForeground(Color.BLUE);
            jLabelServiceResult.setText("服务正在运行..");
        } else {
            jLabelServiceResult.setForeground(Color.RED);
            jLabelServiceResult.setText("服务已关闭.");
        }
    }
    
    public static void main(String[] args) {
    	String command=null;
    	String option=null;
    	// Case 2 has no break, so it falls into case 1: two arguments set both option and command.
    	// Any other count, including zero or three or more, leaves command null, and the GUI
    	// opens.
    	switch (args.length) {
    	case 2:
    		option=args[1];
    	case 1:
    		command=args[0];
			break;
    	default:
			break;	
		}
    	// A blank or whitespace-only command also opens the GUI; launch receives the full args
    	// array.
    	if(command==null||"".equals(command.trim())){
    		 launch(MellaroWindows.class, args);//出现界面
    	}else{
    		// Commands are compared exactly, so "Service" or an unknown word matches no branch,
    		// and main returns without starting anything.
    		if("service".equals(command)){
        		MainSendService.getInstance().start();//启动发送服务
        	}else if("tran".equals(command)){
        		//进行数据的转换
        		TransportLogicManager.trans();
        	}else if("query".equals(command)){
        		// Example: "query" alone runs query(false), and "query tmp" runs query(true). Any
        		// other option, such as "query x", matches no branch, so no query runs.
        		if(option==null||"".equals(option.trim())){
        			TestQueryData.query(false);
        		}else{
        			if("tmp".equals(option)){
        				TestQueryData.query(true);
        			}
        		}
        	}else if("spider".equals(command)){
        		RobotSpiderService.getInstance().start();//启动爬虫服务
        	}else if("allservice".equals(command)){
        		MainSendService.getInstance().start();
        		RobotSpiderService.getInstance().start();//同时启动两个服务
        	}
    	}
    }
    
	public JEditorPane getJEditorMsg() {
		return jEditorMsg;
	}
    
	/**
	 * Lazy getter: it builds the image-link editor on its first call, during startup, and every
	 * later call from the handlers returns that same instance.
	 */
	private JEditorPane getJEditorPaneImgLink() {
		if(jEditorPaneImgLink == null) {
			jEditorPaneImgLink = new JEditorPane();
			jEditorPaneImgLink.setName("jEditorPaneImgLink");
			jEditorPaneImgLink.setPreferredSize(new java.awt.Dimension(577, 35));
			jEditorPaneImgLink.addFocusListener(new FocusAdapter() {

                @Override
                public void focusGained(FocusEvent e) {
                	jEditorPaneImgLink.selectAll();
                    super.focusGained(e);
                }
            });
		}
		return jEditorPaneImgLink;
	}

	
	/**
	 * Counts the rows returned by a query for the ID column of SimpleDefaultDBHelper.tableName. It
	 * goes to TmpDBHelper when the test box is checked and to SimpleDefaultDBHelper otherwise,
	 * using the same table name both times.
	 */
	private void jButtonToastActionPerformed(ActionEvent evt) {
		// A failed query is reported as an error, not as a count of 0.
		int co = 0;
		StringBuilder sb = new StringBuilder();
		try {
			boolean test=jCheckBoxTest.isSelected();
			if(test){
				//测试用的查询语句，查询数据库取到的条数
				ArrayList<Map<String, String>> lists = TmpDBHelper.getInstance().executeSQLQuery("select ID from " + SimpleDefaultDBHelper.tableName + ";");
				co = lists.size();

			}else{
				ArrayList<Map<String, String>> lists = SimpleDefaultDBHelper.getInstance().executeSQLQuery("select ID from " + SimpleDefaultDBHelper.tableName + ";");
				co = lists.size();
			}
		} catch (Exception e) {
			LogTools.log(e);
			JOptionPane.showMessageDialog(null, e.toString(), "查询结果", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// For 5 rows, the dialog shows "有5条数据" with the title "查询结果(5)".
		JOptionPane.showMessageDialog(null,"有"+co+"条数据","查询结果("+co+")",JOptionPane.INFORMATION_MESSAGE);
	}

	private void jButtonSaveActionPerformed(ActionEvent evt) {
		System.out.println("jButtonSave.actionPerformed, event=" + evt);
		// An image link that is blank or only whitespace is turned into ""; other text, and the
		// message, is passed on as typed, without trimming.
		String imgLink = getJEditorPaneImgLink().getText();
		if (imgLink == null || "".equals(imgLink.trim())) {
			imgLink = "";
		}
		String msg = jEditorMsg.getText();
		boolean test = jCheckBoxTest.isSelected();

		// getSelectedItem returns the map key shown in the box, and get replaces it with the map's
		// value; a key no longer in the map gives null, which is passed on as the group.
		String group = (String) jComboBoxGroup.getSelectedItem();
		LogTools.log(group);
		group = Configs.getWeiGroupFromCache().get(group);
		LogTools.log(group);
		ConfigTools.writeMellaroToCache(group, msg, imgLink, "", "",test);

		// The index is a position in the combo box model, so it follows the order of the key set
		// used when the model was last built.
		int groupIndex = jComboBoxGroup.getSelectedIndex();
		String link = getJEditorPaneLink().getText();
		if (link == null || "".equals(link.trim())) {
			link = "";
		}
		String from = "";
		// This passes false as its last argument, while the send-now path passes true to
		// sendMellaro.
		String jstr = ConfigTools.parseMellaRoToJsonStr(group, msg, imgLink,
				link, from, false);
		MellaroService.addWord(jstr, groupIndex, test);

		jLabelResult.setForeground(Color.BLUE);
		// The label shows "保存成功" (saved) and the current time in HH:mm:ss format, so repeated
		// saves can be told apart.
		jLabelResult.setText("保存成功(" + DateUtil.getFormatTime("HH:mm:ss") + ")");

	}

	private void jCheckBoxTestActionPerformed(ActionEvent evt) {
		System.out.println("jCheckBoxTest.actionPerformed, event=" + evt);
	}

	/**
	 * Stores the chosen name in the static Configs.encodeSet first and then rebuilds the group
	 * list from getWeiGroupFromCacheNew. The save and send handlers still map the selected key
	 * through getWeiGroupFromCache.
	 */
	private void encodeActionPerformed(ActionEvent evt, String encode) {
		System.out.println(encode + ", event=" + evt);

		Configs.encodeSet = encode;
		// 刷新设置
		ComboBoxModel jComboBoxGroupModel =
				new DefaultComboBoxModel<>(Configs.getWeiGroupFromCacheNew().keySet().toArray());
		// Replacing the model drops the old selection; the new model selects its first key if
		// there is one.
		jComboBoxGroup.setModel(jComboBoxGroupModel);
		jComboBoxGroup.repaint();
	}
	
	private JButton getBntStartService() {
		if(bntStartService == null) {
			bntStartService = new JButton();
			bntStartService.setName("bntStartService");
			bntStartService.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    bntStartServiceActionPerformed(evt);
                }
            });
		}
		return bntStartService;
	}
	
	private JButton getBtnCloseService() {
		if(btnCloseService == null) {
			btnCloseService = new JButton();
			btnCloseService.setName("btnCloseService");
			btnCloseService.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    btnCloseServiceActionPerformed(evt);
                }
            });
		}
		return btnCloseService;
	}
	
	/**
	 * Starts the send service and then refreshes the status label from the service's flag.
	 */
	private void bntStartServiceActionPerformed(ActionEvent evt) {
		System.out.println("bntStartService.actionPerformed, event=" + evt);
		MainSendService.getInstance().start();
		updateServiceState();
	}

	/**
	 * Calls exit on the send service and then refreshes the status label in the same way.
	 */
	private void btnCloseServiceActionPerformed(ActionEvent evt) {
		System.out.println("btnCloseService.actionPerformed, event=" + evt);
		MainSendService.getInstance().exit();
		updateServiceState();
	}
	
	/**
	 * Creating this panel also creates the link label and link editor through their lazy getters,
	 * so the link editor exists once startup has run.
	 */
	private JPanel getJPanelLink() {
		if(jPanelLink == null) {
			jPanelLink = new JPanel();
			jPanelLink.setPreferredSize(new java.awt.Dimension(674, 53));
			jPanelLink.add(getJLabelLink());
			jPanelLink.add(getJEditorPaneLink());
		}
		return jPanelLink;
	}
	
	private JLabel getJLabelLink() {
		if(jLabelLink == null) {
			jLabelLink = new JLabel();
			jLabelLink.setName("jLabelLink");
		}
		return jLabelLink;
	}
	
	private JEditorPane getJEditorPaneLink() {
		if(jEditorPaneLink == null) {
			jEditorPaneLink = new JEditorPane();
			jEditorPaneLink.setName("jEditorPaneLink");
			jEditorPaneLink.setPreferredSize(new java.awt.Dimension(607, 35));
		}
		return jEditorPaneLink;
	}
	
	private JButton getJButtonSendNow() {
		if(jButtonSendNow == null) {
			jButtonSendNow = new JButton();
			jButtonSendNow.setName("jButtonSendNow");
			jButtonSendNow.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    jButtonSendNowActionPerformed(evt);
                }
            });
		}
		return jButtonSendNow;
	}

	/**
	 * Reads and normalizes the fields as save does, and also writes them to the cache, but then
	 * sends at once through sendMellaro with true as the last argument. It does not call
	 * MellaroService.addWord and does not update jLabelResult.
	 */
	private void jButtonSendNowActionPerformed(ActionEvent evt) {
		System.out.println("jButtonSendNow.actionPerformed, event="+evt);
		String imgLink = getJEditorPaneImgLink().getText();
		if (imgLink == null || "".equals(imgLink.trim())) {
			imgLink = "";
		}
		String msg = jEditorMsg.getText();
		boolean test = jCheckBoxTest.isSelected();

		String group = (String) jComboBoxGroup.getSelectedItem();
		LogTools.log(group);
		group = Configs.getWeiGroupFromCache().get(group);
		LogTools.log(group);
		ConfigTools.writeMellaroToCache(group, msg, imgLink, "", "",test);

		String link = getJEditorPaneLink().getText();
		if (link == null || "".equals(link.trim())) {
			link = "";
		}
		String from = "";
		// from is always the empty string on this path, as it is in save.
		JPushClientSimpleApi.sendMellaro(group, msg, imgLink, link, from,true);
	}

}
