/*
 * Builds a settings side menu over the current scene. It has a transparent full-screen catcher
 * that hides the layer when clicked, a menu image, and a vertical table whose rows are the
 * MenuItem entries flagged visible. prepareData sets those flags from the login state, and
 * numberOfCellsInTableView and tableCellAtIndex both walk the enum in declaration order, so they
 * agree only when run after it. Touching a row opens a dialog, a scene, a web view or one of two
 * popups (sub-accounts or month-recommend ages), each on its own full-screen catcher. showGuide
 * adds a paged guide overlay driven by this package's listener classes.
 */
package tw.com.gardatro.layer;

import b8.NetworkUtil;

import android.util.Log;


import j7.AppSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import q7.DownloadRequest;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import account.BackupUrlProvider;
import account.SubAccount;

import q7.DownloadManager;

import b8.Logger;

import tw.com.gardatro.Login;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.utilities.cocos2d.CellContainer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite.ClickListener;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;
import tw.com.gardatro.utilities.cocos2d.SubMenu;
import tw.com.gardatro.utilities.cocos2d.SubMenu.TableAlignment;
import tw.com.gardatro.utilities.cocos2d.TableCell;
import tw.com.gardatro.utilities.cocos2d.TableView;
import tw.com.gardatro.utilities.cocos2d.TableViewDataSource;
import tw.com.gardatro.utilities.cocos2d.TableViewDelegate;

public class SettingLayer extends CCLayer  implements TableViewDataSource, TableViewDelegate{
	/**
	 * The visible flags are fields of the enum constants, so every SettingLayer instance shares
	 * them. Declaration order fixes row order, so moving a constant moves its row.
	 */
	private static enum MenuItem
	{
		FUN_LOGIN("登入"),
		FUN_LOGOUT("登出"),
		FUN_WATCH_LOGIN("掃描QR CODE"),
		FUN_SUBMEMBER("寶貝帳號"),
		FUN_BORROWBOOKCARD("借書卡"),
		FUN_READLOG("閱讀記錄"),
		FUN_COUPON("優惠兌換"),
		FUN_MYBOOKS("已兌換書籍"),
		FUN_MONTHRECOMMEND("本月學習計劃"),
		FUN_BILLBOARD("排行榜"),
		FUN_GUIDE("操作說明"),
		FUN_MODIFY("資料修改"),
		FUN_REGISTRE("註冊會員"),
		FUN_SETTING("系統設定"),
		FUN_REGION_LOGIN("場域閱讀"),
		FUN_ABOUTFUNPARK("關於KidReader");
		
		String title;
		/**
		 * prepareData resets this to false for every entry, then switches it on according to the
		 * login state.
		 */
		boolean visible = false;
		
		private MenuItem(String t)
		{
			title = t;
		}
	};
	
	/**
	 * Collects the sprite of each function-table cell built by tableCellAtIndex. Only prepareData
	 * empties it, so rebuilt cells keep adding sprites until the next prepare.
	 */
	Set<ClickableSprite> allMenu = new HashSet<ClickableSprite>();
	
	float cell_width = 290;
	float cell_height = 100;
	TableView function_table;
	
	List<String> subMembers;
	ClickableSprite sub_background;
	/**
	 * Set to 300 (three rows of cell_height 100) inside the SubMenu.create call below.
	 */
	float subMember_tableHeight;
	SubMenu subMemberTableSprite;
	ClickableSprite mr_background;
	String[] mr_ages;
	float mr_tableHeight;
	SubMenu mrTableSprite;
	ClickableSprite background;
	
	String cell_width_height_trans = "cell_width_height_trans";
	String cell_width_height_trans_changed = "cell_width_height_trans_changed";
	
	public SettingLayer()
	{
		
		// Must run before the function table is created and reloaded, because the row count and
		// row contents come from the flags and the subMembers list it fills.
		prepareData();

		// Full-screen transparent catcher centred on the window. A click it receives hides this
		// whole layer, and showGuide sets the layer visible again.
		background = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize());		
		background.setPosition(CCDirector.sharedDirector().winSize().width / 2,
							   CCDirector.sharedDirector().winSize().height / 2);
		background.setIsTargetTouchEnabled(true);
		background.setClickListener(new ClickListener()
		{
			
			@Override
			public boolean onClick(ClickableSprite sprite)
			{		
					setVisible(false);
					return true;
			}
			
			@Override
			public boolean onTouch(ClickableSprite sprite, android.view.MotionEvent event) {
				return true;	
			}

			@Override
			public void onCancel() {
			}
		});
		addChild(background);
		
		ClickableSprite spr = ClickableSprite.sprite( "setting/main_menubg.jpg");
		spr.setAnchorPoint(0, 0);
		spr.setPosition(0, 0);
		spr.setIsTargetTouchEnabled(true);
		// The menu image gets a listener that only returns true, so a click on it runs no action
		// of its own.
		spr.setClickListener(new ConsumeClickListener());
		background.addChild(spr);
		
		
		// The table is 290 wide and 768 high. It receives this layer in create and as its
		// delegate, and its rows come from this class's data-source methods.
		function_table = TableView.create(this, CGSize.make(cell_width, 768f), ccColor4B.ccc4(0, 0, 0, 0));
		function_table.scrollDirection = 2;
		function_table.setVerticalFillOrder(1);
		function_table.setDelegate(this);
		function_table.setPadding(0);
		background.addChild(function_table);
		function_table.reloadData();	
		
		
		// Catcher for the sub-account popup, hidden until clickSwitchSubMember shows it. A click
		// hides both the catcher and the popup.
		sub_background = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize());		
		sub_background.setPosition(CCDirector.sharedDirector().winSize().width / 2,
							   CCDirector.sharedDirector().winSize().height / 2);
		sub_background.setVisible(false);
		sub_background.setIsTargetTouchEnabled(true);
		sub_background.setClickListener(new ClickListener()
		{
			
			@Override
			public boolean onClick(ClickableSprite sprite)
			{
				sub_background.setVisible(false);
				if( subMemberTableSprite != null )
					subMemberTableSprite.setVisible(false);
				return true;
			}
			
			@Override
			public boolean onTouch(ClickableSprite sprite, android.view.MotionEvent event) {
				return true;	
			}

			@Override
			public void onCancel() {
			}
		});
		addChild(sub_background);
		
		TableViewDataSource subDS = new TableViewDataSource() {
			
			@Override
			public int numberOfCellsInTableView(TableView table) {
				return subMembers.size();
			}
			
			@Override
			public CGSize cellSizeForTable(TableView table) {
				return CGSize.make(cell_width, cell_height);
			}
		
			@Override
			public TableCell tableCellAtIndex(TableView table, final int index)
			{
				// The table may hand back a reused cell. For an index outside subMembers, that
				// cell is returned untouched, and it may be null.
				CellContainer cell = (CellContainer) table.dequeueCell();
				CGSize s = CGSize.make(cell_width, cell_height);
				if(index < 0 || index >= subMembers.size())
					return cell;
				
				if (cell == null)
				{
					cell = new CellContainer();
				}
				else
				{
					// A reused cell still holds the previous row's sprites, so they are removed
					// before new content is added.
					cell.removeAllChildren(true);
				}
				
				ClickableSprite backgroundSpr = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(cell_width , cell_height));		
				CCSprite addButton = CCLabel.makeLabel(subMembers.get(index), s, CCLabel.TextAlignment.CENTER, "Normal", 28);
				addButton.setColor(ccColor3B.ccWHITE);
				addButton.setPosition(cell_width / 2, cell_height / 2);			
				backgroundSpr.addChild(addButton);
				cell.addContent(backgroundSpr);
				
				backgroundSpr.setIsTargetTouchEnabled(true);
				
				backgroundSpr.setClickListener(new ClickListener() {
					
					@Override
					public boolean onClick(ClickableSprite sprite) {
						changeSFSpriteColor();
						return true;
					}

					@Override
					public boolean onTouch(ClickableSprite target, android.view.MotionEvent event) 
					{
						// The index is used on loginData.subAccounts, which lines up with
						// subMembers only because prepareData builds subMembers from that list in
						// the same order. All queued downloads are cancelled before a request for
						// the chosen sub-account's id is queued. This runs on touch, while a click
						// only calls an empty method.
						SubAccount subAcc = AppSession.getInstance().loginData.subAccounts.get(index);
						DownloadManager.cancelAll();
						DownloadManager.enqueue(new DownloadRequest( subAcc.getId() ));						
						return true;
					}

					@Override
					public void onCancel() {
					}
				});		
				return cell;
			}
		}; 
		// The popup is created with a height of three rows (300), and that value is also stored in
		// subMember_tableHeight.
		subMemberTableSprite =  SubMenu.create( subMember_tableHeight = cell_height * 3, subDS, SettingLayer::onCellAction);
		subMemberTableSprite.setAlignment(TableAlignment.LEFT);
		subMemberTableSprite.setPadding(0);
		sub_background.addChild( subMemberTableSprite );
		
		// The age labels are the element at index 1 of the array returned by getAgesKeyValue.
		mr_ages = DBRunner.shareInstance().getAgesKeyValue()[1];
		
		// Catcher for the age popup, hidden until clickSwitchMonthRecommend shows it.
		mr_background = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize());		
		mr_background.setPosition(CCDirector.sharedDirector().winSize().width / 2,
							   CCDirector.sharedDirector().winSize().height / 2);
		mr_background.setVisible(false);
		mr_background.setIsTargetTouchEnabled(true);
		mr_background.setClickListener(new ClickListener()
		{
			
			@Override
			public boolean onClick(ClickableSprite sprite)
			{		
				return true;
			}
			@Override
			public boolean onTouch(ClickableSprite target, android.view.MotionEvent event) 
			{	
				// Any touch hides the catcher and the popup and turns off the catcher's target
				// touch. clickSwitchMonthRecommend turns target touch back on before showing them
				// again.
				mr_background.setVisible(false);
				mr_background.setIsTargetTouchEnabled(false);
				if( mrTableSprite != null )
					mrTableSprite.setVisible(false);
				return true;
			}

			@Override
			public void onCancel() {
			}
		});
		addChild(mr_background);
		
		TableViewDataSource mrDS = new TableViewDataSource() {

			
			@Override
			public int numberOfCellsInTableView(TableView table) {
				return mr_ages.length;
			}
			
			@Override
			public CGSize cellSizeForTable(TableView table) {
				return CGSize.make(cell_width, cell_height);
			}
		
			@Override
			public TableCell tableCellAtIndex(TableView table, final int index)
			{
				CellContainer cell = (CellContainer) table.dequeueCell();
				CGSize s = CGSize.make(cell_width, cell_height);
				if(index < 0 || index >= mr_ages.length)
					return cell;
				
				if (cell == null)
				{
					cell = new CellContainer();
				}
				else
				{
					cell.removeAllChildren(true);
				}
				
				// ages are listed from the last entry to the first
				final int realAgeIndex = mr_ages.length - index - 1;
																
				ClickableSprite s1= ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(cell_width, cell_height));
				CCSprite age_text= CCLabel.makeLabel(mr_ages[realAgeIndex], s, CCLabel.TextAlignment.CENTER, "Normal", 28);
				age_text.setColor(ccColor3B.ccWHITE);
				age_text.setPosition(cell_width / 2, cell_height / 2);		
				s1.addChild(age_text);
				cell.addContent(s1);
				
				s1.setIsTargetTouchEnabled(true);	
				
				s1.setUserData( realAgeIndex );
				s1.setClickListener(new ClickListener() {
					
					@Override
					public boolean onClick(ClickableSprite sprite) {
						changeSFSpriteColor();
						return true;
					}

					@Override
					public boolean onTouch(ClickableSprite target, android.view.MotionEvent event) 
					{	
						// The index stored on the touched sprite is saved in the session under
						// "MR_age_filter". The month-recommend scene then slides in from the right
						// over 0.5 seconds.
						Integer realAgeIndex = (Integer) target.getUserData();
						AppSession.getInstance().putInt( "MR_age_filter", realAgeIndex );
						Logger.info("getUserData=" + realAgeIndex);
						CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MonthRecommendLayer.scene()));
						return true;
					}

					@Override
					public void onCancel() {
					}
				});									
				return cell;
			}
		}; 
		mrTableSprite =  SubMenu.create( mr_tableHeight = cell_height * 3, mrDS, SettingLayer::onCellTouch );
		mrTableSprite.setAlignment(TableAlignment.LEFT);
		mrTableSprite.setPadding(0);
		mr_background.addChild( mrTableSprite );

		

	}

	private void changeSFSpriteColor()
	{
	}
	
	/**
	 * Returns true when NetworkUtil reports a connection for the director's activity. It gates the
	 * menu entries that need the network.
	 */
	private boolean checkNetWorkSimple()
	{
		boolean netOK = NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity());
		
		return netOK;
	}
	
	/**
	 * Finds the row of FUN_SUBMEMBER by counting the visible entries before it. For an ordinary
	 * member account with sub-accounts, LOGOUT and WATCH_LOGIN come first, giving row 2. If the
	 * entry is not visible, the loop ends without a match and row 0 is used.
	 */
	private void clickSwitchSubMember()
	{
		int index = 0;
		int count = 0;
		
		for(MenuItem obj : MenuItem.values())
		{
			if( obj.visible )
			{
				if(MenuItem.FUN_SUBMEMBER == obj)
				{
					index = count;
					break;
				}
				else
				{
					count++;
				}				
			}
		}
		
		Logger.info("change submember " + index);
		// The popup is anchored at its top-left corner and placed at the right edge of the
		// function table. It sits above that row's position by the popup's table height plus half
		// its view height.
		CGPoint loc = function_table.cellPositionAt(index);
		CGPoint loc2 =  CGPoint.make(loc.x + function_table.getWidth(), loc.y + subMemberTableSprite.getTableSize().height);
		
		CGPoint loc3 = CGPoint.make(loc2.x,  loc2.y + subMemberTableSprite.getViewSize().height / 2 );
		subMemberTableSprite.setAnchorPoint(0, 1);		
		subMemberTableSprite.setPosition(loc3);
		
		subMemberTableSprite.setVisible(true);		
		sub_background.setVisible(true);
	}
	
	/**
	 * Uses the same row lookup for FUN_MONTHRECOMMEND. In borrow mode, LOGOUT, WATCH_LOGIN,
	 * BORROWBOOKCARD and READLOG come before it, giving row 4.
	 */
	private void clickSwitchMonthRecommend()
	{
		int index = 0;
		int count = 0;
		
		for(MenuItem obj : MenuItem.values())
		{
			if( obj.visible )
			{
				if(MenuItem.FUN_MONTHRECOMMEND == obj)
				{
					index = count;
					break;
				}
				else
				{
					count++;
				}				
			}
		}
		
		Logger.debug("index=" + index);
		// the popup is anchored to the month recommend row
		CGPoint loc = function_table.cellPositionAt(index);
		CGPoint loc2 =  CGPoint.make(loc.x + function_table.getWidth(), loc.y + mrTableSprite.getTableSize().height);
		
		CGPoint loc3 = CGPoint.make(loc2.x,  loc2.y + mrTableSprite.getViewSize().height / 2 );
		// Target touch must be re-enabled here because the age catcher's touch handler disables it
		// on dismissal.
		mr_background.setIsTargetTouchEnabled(true);
		mrTableSprite.setAnchorPoint(0, 1);		
		mrTableSprite.setPosition(loc3);
		
		mrTableSprite.setVisible(true);		
		mr_background.setVisible(true);	
	}
	private static void onCellAction(TableView table, TableCell cell)
	{  
		
	}
	
	private static void onCellTouch(TableView table, TableCell cell)
	{  
		
	}


	@Override
	public int numberOfCellsInTableView(TableView table) {
		int total = 0;
		for(MenuItem obj : MenuItem.values())
		{
			if( obj.visible )
			{
				total++;
			}
		}
		return total;
	}

	@Override
	public CGSize cellSizeForTable(TableView table) {
		return CGSize.make(cell_width, cell_height);
	}


	/**
	 * Recomputes the flags and sub-account names, then reloads the function table and the
	 * sub-account popup, skipping each one not yet created. The age popup is not reloaded here.
	 */
	public void prepareAndReloadData() {
		prepareData();
		
		if( function_table != null )
			function_table.reloadData();
		
		if( subMemberTableSprite != null )
			subMemberTableSprite.reloadData();
	}
	
	/**
	 * Rebuilds the menu state from the session. Every flag is cleared, one of four flag sets is
	 * switched on according to the login state, and the sub-account name list is rebuilt.
	 */
	public void prepareData()
	{
		allMenu.clear();
		for(MenuItem obj : MenuItem.values())
			obj.visible = false;
				
		
		// An empty account name or guest mode counts as not logged in.
		boolean isNoLogin = ( AppSession.getInstance().loginData.account.length() == 0 || AppSession.getInstance().isGuestMode() );
		
		
		if( isNoLogin )
		{
			MenuItem.FUN_LOGIN.visible = true;
			
			MenuItem.FUN_GUIDE.visible = true;
			MenuItem.FUN_REGISTRE.visible = true;
			MenuItem.FUN_REGION_LOGIN.visible = true;
			
		}
		else
		{
			// Borrow mode shows the borrow card and reading log, but not the sub-account, modify
			// or coupon entries.
			boolean show_modify_acc_subacc = AppSession.getInstance().isBorrowMode();
			if( show_modify_acc_subacc )
			{
				MenuItem.FUN_LOGOUT.visible = true;
				MenuItem.FUN_WATCH_LOGIN.visible = true;
				MenuItem.FUN_BORROWBOOKCARD.visible = true;
				MenuItem.FUN_READLOG.visible = true;				
				// In each logged-in branch, MONTHRECOMMEND and BILLBOARD are shown only when their
				// loginData field equals 1.
				MenuItem.FUN_MONTHRECOMMEND.visible = (1==AppSession.getInstance().loginData.monthRecommend);
				
				MenuItem.FUN_GUIDE.visible = true;
				MenuItem.FUN_SETTING.visible = true;
				MenuItem.FUN_BILLBOARD.visible = (1==AppSession.getInstance().loginData.billboard);
				
			}
			else
			{
				// An accountType of 1 gets the logout, scanning, about, guide and setting entries,
				// with month recommend and billboard gated as above.
				if( 1 == AppSession.getInstance().loginData.accountType )
				{
					MenuItem.FUN_LOGOUT.visible = true;
					MenuItem.FUN_WATCH_LOGIN.visible = true;
					MenuItem.FUN_ABOUTFUNPARK.visible = true;
					MenuItem.FUN_MONTHRECOMMEND.visible = (1==AppSession.getInstance().loginData.monthRecommend);
					
					MenuItem.FUN_GUIDE.visible = true;
					MenuItem.FUN_SETTING.visible = true;
					MenuItem.FUN_BILLBOARD.visible = (1==AppSession.getInstance().loginData.billboard);
				}
				else
				{
					MenuItem.FUN_WATCH_LOGIN.visible = true;
					MenuItem.FUN_LOGOUT.visible = true;						
					// The sub-account switch appears only when more than one account is allowed
					// and more than one sub-account exists. For example, maxAccounts 3 with one
					// sub-account hides it.
					if( AppSession.getInstance().loginData.maxAccounts > 1 && AppSession.getInstance().loginData.subAccounts.size() > 1)
					{
						MenuItem.FUN_SUBMEMBER.visible = true;
					}					
					
					int cntOfBaby = AppSession.getInstance().loginData.subAccounts.size();
					int maxOfAccs = AppSession.getInstance().loginData.maxAccounts;
					
					MenuItem.FUN_MODIFY.visible = true;
														
					MenuItem.FUN_COUPON.visible = true;
					MenuItem.FUN_READLOG.visible = true;												
					MenuItem.FUN_MYBOOKS.visible = true;
					MenuItem.FUN_MONTHRECOMMEND.visible = (1==AppSession.getInstance().loginData.monthRecommend);
					
					
					MenuItem.FUN_GUIDE.visible = true;
					MenuItem.FUN_SETTING.visible = true;
					MenuItem.FUN_BILLBOARD.visible = (1==AppSession.getInstance().loginData.billboard);
				}
			}
		}

		// The about entry is on in every state, including not logged in.
		MenuItem.FUN_ABOUTFUNPARK.visible = true;

		
		// Names are added in the order of loginData.subAccounts, which keeps row i of the
		// sub-account popup matched to subAccounts.get(i).
		subMembers = new ArrayList<String>(1);
		for(SubAccount subMember : AppSession.getInstance().loginData.subAccounts)
		{
			Logger.debug("subMember.getAccount():" + subMember.getAccount());
			subMembers.add(subMember.getAccount());
		}
	}

	/**
	 * Maps table row i to the i-th visible entry in enum order. When nobody is logged in, row 2 is
	 * FUN_REGISTRE, after LOGIN and GUIDE.
	 */
	@Override
	public TableCell tableCellAtIndex(TableView table, int i)
	{
		
		MenuItem menuItem = null;
		CellContainer cell = (CellContainer) table.dequeueCell();
		int index = 0;
		
		for(MenuItem obj : MenuItem.values())
		{
			if( obj.visible )
			{
				if(i == index)
				{
					menuItem = obj;
					break;
				}
				else
				{
					index++;
				}				
			}
		}		
		
		// For a row past the visible entries, nothing matches, and the dequeued cell (possibly
		// null) is returned as is.
		if( menuItem != null )
		{
			CGSize s = CGSize.make(cell_width, cell_height);
			if (cell == null)
			{
				cell = new CellContainer();
			}
			else
			{
				cell.removeAllChildren(true);
			}
			
			final MenuItem menuItem_local = menuItem;
											
			ClickableSprite s1= ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(cell_width, cell_height));
			allMenu.add(s1);
			CCSprite menu_text= CCLabel.makeLabel(menuItem.title, s, CCLabel.TextAlignment.CENTER, "Normal", 34);
			// The about row gets a smaller second label with the app's version name, placed at a
			// fifth of the cell height (20).
			if( menuItem.title.equals("關於KidReader") )
			{
				String versionVal = AppSession.getInstance().getLogin().getVersionName();
				CCSprite menu_text_sub_ver = CCLabel.makeLabel("版本" + versionVal, s, CCLabel.TextAlignment.CENTER, "Normal", 20);
				menu_text_sub_ver.setPosition(cell_width / 2, cell_height / 5);				
				menu_text_sub_ver.setColor( ccColor3B.ccWHITE );
				menu_text.addChild(menu_text_sub_ver);
			}
			else if( menuItem.title.equals("登出") )
			{
				// The logout row shows the logged-in display name beneath its title, at
				// cell_height / 14 (about 7).
				CCSprite menu_text_sub_ver = CCLabel.makeLabel(AppSession.getInstance().loginData.displayName, s, CCLabel.TextAlignment.CENTER, "Normal", 20);
				menu_text_sub_ver.setPosition(cell_width / 2, cell_height / 14);				
				menu_text_sub_ver.setColor( ccColor3B.ccWHITE );
				menu_text.addChild(menu_text_sub_ver);
			}
			menu_text.setColor(ccColor3B.ccWHITE);
			menu_text.setPosition(cell_width / 2, cell_height / 2);			
			s1.addChild(menu_text);
			s1.setIsTargetTouchEnabled(true);
			
			cell.addContent(s1);
			
			final SettingLayer thisLayer = this;
			s1.setClickListener(new ClickListener() 
			{
				
				@Override
				public boolean onClick(ClickableSprite sprite) 
				{
					Logger.debug(menuItem_local.title + "--click name");
					changeSFSpriteColor();
					return true;
				}

				// Actions run here on touch, while onClick only logs and calls an empty method. A
				// move distance above 2.0 on the function table returns true with no action.
				@Override
				public boolean onTouch(ClickableSprite target, android.view.MotionEvent event) 
				{
					Logger.debug("function_table.getMoveDistance():" + function_table.getMoveDistance());
					
					// a scrolling drag is not a selection
					if(function_table.getMoveDistance() > 2.0f)
						return true;
										
					if( MenuItem.FUN_LOGIN == menuItem_local )
					{
						AppSession.getInstance().getLogin().showLogin();
					}
					else if( MenuItem.FUN_WATCH_LOGIN == menuItem_local || MenuItem.FUN_REGION_LOGIN == menuItem_local)
					{
						// Both entries open the scan login. They differ only in the loginType set
						// on the login object first.
						if( MenuItem.FUN_WATCH_LOGIN == menuItem_local )
							AppSession.getInstance().getLogin().loginType = Login.LoginType.watch_login;
						else if( MenuItem.FUN_REGION_LOGIN == menuItem_local )
							AppSession.getInstance().getLogin().loginType = Login.LoginType.location_login;
						
						AppSession.getInstance().getLogin().showScanLogin();
					}
					else if( MenuItem.FUN_LOGOUT == menuItem_local )
					{
						// Logout asks for confirmation through a two-button dialog, and the
						// listeners passed in decide what each button does.
						AppSession.getInstance().getLogin().showDialog("登出", "您確定要登出嗎？", "是，立即登出", new LogoutConfirmListener(0), 
						"否，取消", new LogoutCancelListener());

					}
					else if( MenuItem.FUN_SUBMEMBER == menuItem_local )
					{
						clickSwitchSubMember();						
					}
					else if( MenuItem.FUN_ABOUTFUNPARK == menuItem_local )
					{
						CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, InfoLayer.scene()));
					}
					else if( MenuItem.FUN_SETTING == menuItem_local )
					{
						CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, SystemSettingLayer.scene()));
					}
					else if( MenuItem.FUN_GUIDE == menuItem_local )
					{
						showGuide();
					}
					else
					{		
						// Entries that fall through to here need the network. Without it, a
						// reminder dialog is shown and nothing else happens.
						boolean netOK = checkNetWorkSimple();
						
						if( !netOK )
						{
							
							AppSession.getInstance().getLogin().showDialog("提醒", "叮咚提醒您此操作需要網路連線喔！請開啟手機/平板的3G或Wi-Fi網路連線吧！", "開啟網路連線", new OpenNetworkSettingsListener(), 
									"暫時不開啟網路連線", new CancelDownloadClickListener(0));
							return true;
						}
						
						// The sound is stopped and R.raw.index released before any of these
						// entries opens.
						SoundEngine.sharedEngine().stopSound();
						SoundEngine.sharedEngine().realesSound(R.raw.index);
						
						ccColor4B color = ccColor4B.ccc4(0, 0, 0, 0);
						CGSize size = AppSession.getInstance().getScreenSize();
						
						if( MenuItem.FUN_MODIFY == menuItem_local )
						{
							SFAndroidViewSprite webView = new SFAndroidViewSprite(color, size);
							webView.setAutoHideEnabled(false);
														
							BackupUrlProvider acc = AppSession.getInstance().loginData;
							// The modify, reading-log and coupon pages share one URL form appended
							// to loginData.baseUrl. It carries the encoded account, the encoded
							// stored login password, the session key, a fixed p4 value per entry
							// (6, 2 and 7), the encoded member code and a timestamp.
							String url = acc.baseUrl + "?p1=" +
									BackupUrlProvider.encode(AppSession.getInstance().loginData.account) + "&p2=" + 
									BackupUrlProvider.encode(AppSession.getInstance().getString("_user_login_pw_")) + "&p3=" + 
									acc.getSessionKey() + "&p4=6&p5=" + 
									BackupUrlProvider.encode(AppSession.getInstance().loginData.memberCode)+"&p6="+
									BackupUrlProvider.timestamp();
							Log.i("======= LoginResData babyLogURL = ", acc.baseUrl);
							webView.addWebView(url);
							thisLayer.addChild(webView);
						}
						else if( MenuItem.FUN_BILLBOARD == menuItem_local )
						{
							CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, TopRankLayer.scene()));						
						}
						else if( MenuItem.FUN_MYBOOKS == menuItem_local )
						{
							CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, SFMyBooksLayer.scene()));						
						}
						else if( MenuItem.FUN_MONTHRECOMMEND == menuItem_local )
						{
							clickSwitchMonthRecommend();				
						}
						else if( MenuItem.FUN_BORROWBOOKCARD == menuItem_local )
						{
							CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, BorrowBookLayer.scene()));						
						}
						else if( MenuItem.FUN_READLOG == menuItem_local )
						{
							SFAndroidViewSprite webView = new SFAndroidViewSprite(color, size);
							webView.setAutoHideEnabled(false);
							
							BackupUrlProvider acc = AppSession.getInstance().loginData;
							String url = acc.baseUrl + "?p1=" +
									BackupUrlProvider.encode(AppSession.getInstance().loginData.account) + "&p2=" + 
									BackupUrlProvider.encode(AppSession.getInstance().getString("_user_login_pw_")) + "&p3=" + 
									acc.getSessionKey() + "&p4=2&p5=" + 
									BackupUrlProvider.encode(AppSession.getInstance().loginData.memberCode)+"&p6="+
									BackupUrlProvider.timestamp();
							Log.i("======= LoginResData BabyLogReadLogURL = ", acc.baseUrl);

							webView.addWebView(url);
							// Each web view gets a different hide action: none for modify, hiding
							// the soft keyboard here, checkLogin for registration, and login(null)
							// for coupon.
							webView.setHideListener(AppSession.getInstance().getLogin()::hideSoftInput);
							thisLayer.addChild(webView);
							
						}
						else if( MenuItem.FUN_REGISTRE == menuItem_local )
						{
							SFAndroidViewSprite webView = new SFAndroidViewSprite(color, size);
							webView.setAutoHideEnabled(false);
							webView.addWebView("https://www.vendor.example/member-vip/register.jsp");
							webView.setHideListener(AppSession.getInstance().getLogin()::checkLogin);
							thisLayer.addChild(webView);
						}					
						else if( MenuItem.FUN_COUPON == menuItem_local )
						{
							SFAndroidViewSprite webView = new SFAndroidViewSprite(color, size);
							webView.setAutoHideEnabled(false);
							
							BackupUrlProvider acc = AppSession.getInstance().loginData;
							String url = acc.baseUrl + "?p1=" +
									BackupUrlProvider.encode(AppSession.getInstance().loginData.account) + "&p2=" + 
									BackupUrlProvider.encode(AppSession.getInstance().getString("_user_login_pw_")) + "&p3=" + 
									acc.getSessionKey() + "&p4=7&p5=" + 
									BackupUrlProvider.encode(AppSession.getInstance().loginData.memberCode)+"&p6="+
									BackupUrlProvider.timestamp();
							Log.i("======= LoginResData BabyCouponURL = ", acc.baseUrl);		
							
							webView.addWebView(url);	
							webView.setHideListener(() -> AppSession.getInstance().login(null));
							thisLayer.addChild(webView);
						}					
					}							

					return true;
				}

				@Override
				public void onCancel() {
				}
			});	
		}


		return cell;
	}





	/**
	 * Only logs the touched cell's object id. Menu actions run from each cell sprite's own
	 * listener.
	 */
	@Override
	public void tableCellTouched(TableView table, TableCell cell)
	{
		Logger.info("function_table.." + cell.getObjectID());
	}

	
	/**
	 * Shows a paged guide over the layer. An opaque black full-screen backdrop holds the first
	 * page image, with previous, next and close buttons attached to the image. The page index is
	 * kept in the image's addition map, and the close button removes the backdrop and everything
	 * on it.
	 */
	public void showGuide()
	{		
		final ClickableSprite backgroundSpr = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255), AppSession.getInstance().getScreenSize());
		CGSize wSize = CCDirector.sharedDirector().winSize();
		backgroundSpr.setPosition(wSize.width / 2, wSize.height / 2);
		backgroundSpr.setIsTargetTouchEnabled(true);
		backgroundSpr.setClickListener( new GuideBackdropListener() );
		addChild(backgroundSpr);
		
		ArrayList<String> imgPathes = new ArrayList<String>();
		try {
			// Builds nine paths, guide/manual_001.png to guide/manual_009.png, so pathCount is 9.
			for(int i=1; i < 10; i++)
			{
				String imgPath = String.format("guide/manual_00%d.png", i);
				Logger.debug("path:" + imgPath);
				imgPathes.add(imgPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		final int pathCount = imgPathes.size();
		
		final ClickableSprite imgBackgroundSpr = new ClickableSprite(imgPathes.get(0));
		// Page 0 is shown first, and the previous and next listeners read and update this "nowIdx"
		// value.
		imgBackgroundSpr.getAddition().put("nowIdx", 0);
		
		
		CGSize defaultSize = backgroundSpr.getContentSize();		
		imgBackgroundSpr.setPosition(defaultSize.width / 2, defaultSize.height / 2);
		imgBackgroundSpr.setClickListener(new GuideImageListener());
		backgroundSpr.addChild(imgBackgroundSpr);
		
		ClickableSprite leftBtn = new ClickableSprite("CategorySpecial/left.png");
		leftBtn.setIsTargetTouchEnabled(true);
		// The arrows sit at the fixed points (54, 286) and (749, 286) in the page image's
		// coordinates.
		leftBtn.setPosition( CGPoint.ccp(54, 286) );
		leftBtn.setClickListener(new PrevGuideListener(imgBackgroundSpr, pathCount, imgPathes));
		imgBackgroundSpr.addChild(leftBtn);
		
		ClickableSprite rightBtn = new ClickableSprite("CategorySpecial/right.png");
		rightBtn.setIsTargetTouchEnabled(true);
		rightBtn.setPosition( CGPoint.ccp(749, 286) );
		rightBtn.setClickListener(new NextGuideListener(imgBackgroundSpr, pathCount, imgPathes));
		imgBackgroundSpr.addChild(rightBtn);

		ClickableSprite closeBtn = new ClickableSprite("total/btn_index_close.png");
		closeBtn.setIsTargetTouchEnabled(true);
		// Positioned at the image's content width and height, the close button sits at the image's
		// top-right corner.
		closeBtn.setPosition( CGPoint.ccp(imgBackgroundSpr.getContentSize().width, imgBackgroundSpr.getContentSize().height) );
		closeBtn.setClickListener(new CloseGuideListener(backgroundSpr));
		imgBackgroundSpr.addChild(closeBtn);
		
		// Makes the layer visible, so the guide is drawn even if a backdrop click had hidden the
		// layer.
		setVisible(true);
	}
}
