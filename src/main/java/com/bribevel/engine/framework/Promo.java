/*
 * Fetches a remote promotions XML, parses it into promotion entries and an app-update notice, and
 * shows at most one of them as a dialog per pass. OnCreate starts the download. FinishedDownload
 * or DownloadError then calls ReadPromoFile, which rebuilds the Promotions list through
 * ProcessPromotions and ProcessAppUpdate and ends in RunPromotions. RunPromotions shows the first
 * promotion whose ShouldRun passes, waiting for its image download if needed. Only when no
 * promotion is due does it offer the update prompt. Shown promotions and update prompts are
 * recorded in saved settings, so later passes skip them or stop after the set count.
 */
package com.bribevel.engine.framework;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Promo implements DownloadManager.DownloadCallback
{
	public static Promo THIS = new Promo();

	/**
	 * Layout and view ids stay zero until they are assigned from outside this file; Run passes
	 * them unchanged to MessageBoxPromote to build the promotion dialog.
	 */
	public static int R_layout_promote = 0;
	public static int R_id_Promote_Text = 0;
	public static int R_id_Promote_AppName = 0;
	public static int R_id_Promote_Image = 0;
	
	/**
	 * Parser for the most recently read promo file; it is replaced on every ReadPromoFile call.
	 */
	XMLParser PromoXML;
	String PromoFile = "promo.xml";
	
	/**
	 * Entries are looked up by their name attribute in ProcessPromotions and reused when found,
	 * but the whole list is cleared at the start of each successful ReadPromoFile.
	 */
	DYNAMIC_ARRAY<PromoteTitle> Promotions = new DYNAMIC_ARRAY<PromoteTitle>();
	
	AppUpdateInfo UpdateInfo = new AppUpdateInfo();
	
	
	public void OnCreate()
	{
		// Callback is a static field on DownloadManager, so it is pointed at this object before
		// the download starts to route the result here; PromoteTitle.Prepare later repoints it at
		// a promotion so that promotion receives its image.
		DownloadManager.Callback = this;
		new DownloadManager().execute(new String[] {"http://promo.example/promo.xml", PromoFile});
	}
	

	/////////////////////////////////////////////////////////////////////////////////
	// DownloadCallback
	/////////////////////////////////////////////////////////////////////////////////
	@Override
	public void FinishedDownload(String FileName)
	{
		// Only the promo file triggers parsing; any other file name reaching this callback is
		// ignored.
		if(FileName.equals(PromoFile) == true)
		{
			ReadPromoFile();
		}
	}
	@Override
	public void DownloadError(String FileName, Exception X)
	{
		// Falls back to any promo file already stored; ReadPromoFile simply returns when none can
		// be opened.
		Log.i("DownloadManager", "Error" + X);
		// Still try to present promotions: errors arrive on the download thread, dialogs need the UI thread
		REFramework.MainActivity.runOnUiThread(new Runnable() { public void run() { ReadPromoFile(); } });
	}

	
	/////////////////////////////////////////////////////////////////////////////////
	// XML File with all Promotions
	/////////////////////////////////////////////////////////////////////////////////
	void ReadPromoFile()
	{
	    Log.i("ReadPromoFile", "");
		// Passing false selects the file-system lookup (a plain path, then the download folder)
		// instead of the app assets.
		PromoXML = XMLParser.Get(REFramework.MainActivity, PromoFile, false);
		if(PromoXML == null)
			return;
		
		// The list is cleared only after the file has opened, so a missing file leaves the
		// previous list in place.
		Promotions.Clear();
		
		// items holds the document's top-level nodes, so promotions are found either directly at
		// top level or as children of a top-level stuff element; deeper nesting is handled by
		// ProcessPromotions.
		if(PromoXML.items == null) return;
		int L = PromoXML.items.getLength();
		for(int i = 0; i < L; i++)
		{
			Node Current = PromoXML.items.item(i);
			String Name = Current.getNodeName();

			if(Name.equals("promotion") == true)
			{
				ProcessPromotions(Current);
			}

			if(Name.equals("stuff") == true)
			{
				NodeList Items = Current.getChildNodes();
				int Count = Items.getLength();
				for(int j = 0; j < Count; j++)
				{
					Node Item = Items.item(j);
					String ItemName = Item.getNodeName();
					
					if(ItemName.equals("promotion"))
					{
						ProcessPromotions(Item);
					}
					else if(ItemName.equals("app_update"))
					{
						ProcessAppUpdate(Item);
					}
				}
			}
		}
		
		// RunPromotions is called even when no promotion was found, so the update prompt can still
		// appear.
		RunPromotions();
	}
	

	void ProcessAppUpdate(Node Item)
	{
		// Each field is overwritten, so when there are several app_update elements the last one
		// read wins; attributes that are absent become null.
		UpdateInfo.ID = GetString(Item, "ID");
		UpdateInfo.Platform = GetString(Item, "platform");
		UpdateInfo.Version = GetString(Item, "version");
		UpdateInfo.Message = GetString(Item, "message");
		UpdateInfo.Frequency = ParseInt(Item, "frequency");
	}
	
	PromoteTitle GetPromotion(String Name)
	{
		// Size is a field separate from size(). It is re-synced here because this loop, like the
		// one in RunPromotions, is bounded by Size.
		if(Promotions.Size != Promotions.size())
			Promotions.Size = Promotions.size();
		
		for(int i = 0; i < Promotions.Size; i++)
		{
			// Linear search; the first entry with a matching name is returned.
			if(Promotions.get(i).Name.equals(Name) == true)
				return Promotions.get(i);
		}

		return null;
	}
	
	
	/**
	 * Update notice parsed from an app_update element; ShouldShow decides whether RunPromotions
	 * displays it.
	 */
	class AppUpdateInfo
	{
		public String ID;
		public String Version;
		public String Message;
		public String Platform;
		public int Frequency = 0;
		
		/**
		 * The notice shows only when it targets android and this package, names a version
		 * different from the running one, and the popup counter is still below Frequency. For
		 * example, with Frequency 3 the prompt appears while the stored count is 0, 1 or 2, and
		 * never once it reaches 3. The version test is plain string inequality, so any differing
		 * string passes.
		 */
		public boolean ShouldShow()
		{
			// ID
			if(Platform == null) return false;
			if(Platform.equals("android") == false)		return false;
			if(ID == null) return false;
			if(ID.equals(REFramework.GetPackageName()) == false)	return false;
			
			// Version
			String CurrentVersion = REFramework.GetAppVersion();
			if(Version == null) return false;
			if(CurrentVersion.equals(Version) == true) return false;
			
			// Frequency
			if(Frequency <= 0) return false;
			if(REFramework.LoadIntSetting("AppUpdate Popups", 0) >= Frequency) return false;
			
			return true;
		}
		
		public void Show()
		{

			REFramework.MessageBox2(REFramework.MainActivity, "Version " + Version, Message, "Update", new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which)
				{
					FlurryAgent.logEvent("Clicked AppUpdate for " + Version);
					REFramework.OpenThisAppPage();
				}
			}, "No Thanks", null);

			// The counter is raised as soon as the dialog is requested, whichever button is later
			// pressed; this is what caps the prompt at Frequency showings.
			REFramework.SaveIntSetting("AppUpdate Popups", REFramework.LoadIntSetting("AppUpdate Popups", 0) + 1);
		}
	}
	
	
	/**
	 * One promotion entry filled by ProcessPromotions. It acts as its own download callback, so a
	 * missing image can be fetched and the dialog shown once the image arrives.
	 */
	class PromoteTitle implements DownloadManager.DownloadCallback
	{
		public int Revision = 1;
		public String Name;
		public String Title;
		public Bitmap Image;
		public String ImageName;
		public String ImageURL;
		public String Text;
		public String Link;
		public String Platform;
		public String TargetPackage;
		public int LaunchSession = 0;
		public int CallAtNextLevel = -1;
		public int IterateEveryNthSession = -1;
		
		public Calendar EndDate;
		
		/**
		 * Set by ProcessPromotions when an ignore element's id0 or id1 equals this app's store
		 * link or package name; ShouldRun then rejects the promotion.
		 */
		public boolean Ignore;
		
		/**
		 * Returns true when the image loads locally. Otherwise it starts the image download and
		 * returns false, leaving the display to FinishedDownload, which reloads the bitmap and
		 * calls Run.
		 */
		public boolean Prepare()
		{
			Image = REFramework.LoadBitmap(ImageName);
			if(Image == null)
			{
				DownloadManager.Callback = this;
				new DownloadManager().execute(new String[] {ImageURL, ImageName});
				return false;
			}
			
			return true;
		}
		
		/**
		 * Rejects the promotion if one with the same Title was already shown, it has no link, its
		 * platform is neither all nor android, its end date has passed, it is ignored, or it
		 * targets this very package. The shown flag is keyed by Title, not Name, and is set in
		 * Run.
		 */
		boolean ShouldRun()
		{
			// Already Ran
			if(REFramework.LoadBooleanSetting("Ran Promo for " + Title) == true)
				return false;
			
			// No Content
			if((Link == null) || (Link.length() <= 0))
				return false;
			
			// Wrong Platform
			if((Platform == null) || ((Platform.equals("all") == false) && (Platform.equals("android") == false)))
				return false;
			
			// Ended
			if((EndDate != null) && (EndDate.before(Calendar.getInstance()) == true))
				return false;
			
			// Ignore
			if(Ignore == true)
				return false;
			
			// AppName
			if((TargetPackage != null) && (REFramework.GetPackageName().equals(TargetPackage) == true))
				return false;
			
			return true;
		}
		
		public void Run()
		{
			// With no bitmap nothing is shown and the shown flag stays unset, so the promotion
			// remains eligible on a later pass.
			if(Image == null) return;

			// Dialog creation and the flag save are posted to the UI thread because Run is also
			// reached from the download callback.
			REFramework.MainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					REFramework.MessageBoxPromote(REFramework.MainActivity, Title, Text, Link, null, R_layout_promote, R_id_Promote_Text, R_id_Promote_AppName, R_id_Promote_Image, Image, Name);
					REFramework.SaveBooleanSetting("Ran Promo for " + Title, true);
				}
			});
		}
		
		
		/////////////////////////////////////////////////////////////////////////////////
		// DownloadCallback
		/////////////////////////////////////////////////////////////////////////////////
		@Override
		public void FinishedDownload(String FileName)
		{
			// Filters by name because the callback receives only the finished file name.
			if(FileName.equals(ImageName) == true)
			{
				Image = REFramework.LoadBitmap(ImageName);
				Run();
			}
		}
		@Override
		public void DownloadError(String FileName, Exception X)
		{
			Log.i("DownloadManager", "Error" + X);
		}
	}
	
	
	
	
	
	///////////////////////////////////////////////////////////////////////
	// Xml Helper Functions
	///////////////////////////////////////////////////////////////////////
	public String GetString(Node Current, String Name)
	{
		// Returns null for a null node or name, a node without attributes, or a missing attribute;
		// otherwise it returns the attribute's text.
		if(Current == null) return null;
		if(Name == null) return null;
		if((Current.getAttributes() == null) ) return null;
		if(Current.getAttributes().getNamedItem(Name) == null) return null;

		return Current.getAttributes().getNamedItem(Name).getNodeValue();
	}
	public int ParseInt(Node Current, String Name)
	{
		// Returns -1 for a null node or name; otherwise REFramework.ParseInt decides the result,
		// with -1 passed as its fallback.
		if(Current == null) return -1;
		if(Name == null) return -1;
		
		String Value = GetString(Current, Name);
		return REFramework.ParseInt(Value, -1);
	}
	public boolean ParseBoolean(Node Current, String Name)
	{
		return ParseBoolean(GetString(Current, Name));
	}
	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case, and false for anything
	 * else, including null.
	 */
	public boolean ParseBoolean(String Value)
	{
		try
		{
			return Boolean.parseBoolean(Value);
		}
		catch(Exception X)
		{
			Log.i("Boolean.parseBoolean", Value);
			return false;
		}
	}
	
	
	/**
	 * Reuses the entry with the same name if one exists. A later element with that name therefore
	 * overwrites the entry's fields, while attributes absent from the later element keep their
	 * earlier values.
	 */
	void ProcessPromotions(Node Current)
	{
		String Name = GetString(Current, "name");
		int Revision = ParseInt(Current, "revision");
		
		PromoteTitle Promo = GetPromotion(Name);
		if(Promo == null)
		{
			Promo = new PromoteTitle();
			Promotions.Add(Promo);
		}
		
		Promo.Name = Name;
		Promo.Revision = Revision;
		
		// Child elements fill the entry: description supplies title, text and link; link supplies
		// url, package and platform, and a link url read later overrides description's link. The
		// ignore, image, launch and end elements set the remaining fields.
		NodeList Items = Current.getChildNodes();
		int Count = Items.getLength();
		for(int j = 0; j < Count; j++)
		{
			Node Item = Items.item(j);
			String ItemName = Item.getNodeName();
			
			if(ItemName.equals("description") == true)
			{
				if(Item.getAttributes().getNamedItem("title") != null)
					Promo.Title = Item.getAttributes().getNamedItem("title").getNodeValue();
				
				if(Item.getAttributes().getNamedItem("text") != null)
					Promo.Text = Item.getAttributes().getNamedItem("text").getNodeValue();

				if(Item.getAttributes().getNamedItem("link") != null)
					Promo.Link = Item.getAttributes().getNamedItem("link").getNodeValue();
			}
			if(ItemName.equals("link") == true)
			{
				if(Item.getAttributes().getNamedItem("url") != null)
					Promo.Link = Item.getAttributes().getNamedItem("url").getNodeValue();

				if(Item.getAttributes().getNamedItem("package") != null)
					Promo.TargetPackage = Item.getAttributes().getNamedItem("package").getNodeValue();

				if(Item.getAttributes().getNamedItem("platform") != null)
					Promo.Platform = Item.getAttributes().getNamedItem("platform").getNodeValue();
			}
			
			if(ItemName.equals("ignore") == true)
			{
				if(Item.getAttributes().getNamedItem("id0") != null)
				{
					String ID0 = Item.getAttributes().getNamedItem("id0").getNodeValue();
					if(ID0.equals(REFramework.GetAppLink(REFramework.StoreID)) == true)
						Promo.Ignore = true;
					
					if(ID0.equals(REFramework.GetPackageName()) == true)
						Promo.Ignore = true;
				}
				
				if(Item.getAttributes().getNamedItem("id1") != null)
				{
					String ID1 = Item.getAttributes().getNamedItem("id1").getNodeValue();
					if(ID1.equals(REFramework.GetAppLink(REFramework.StoreID)) == true)
						Promo.Ignore = true;
					
					if(ID1.equals(REFramework.GetPackageName()) == true)
						Promo.Ignore = true;
				}
			}


			if(ItemName.equals("image") == true)
			{
				if(Item.getAttributes().getNamedItem("asset") != null)
					Promo.ImageName = Item.getAttributes().getNamedItem("asset").getNodeValue();

				if(Item.getAttributes().getNamedItem("url") != null)
					Promo.ImageURL = Item.getAttributes().getNamedItem("url").getNodeValue();
			}
			
			if(ItemName.equals("launch") == true)
			{
				Promo.LaunchSession = ParseInt(Item, "session");
				Promo.IterateEveryNthSession = ParseInt(Item, "iterate_every");
				Promo.CallAtNextLevel = ParseInt(Item, "at_next_level");
			}
			
			if(ItemName.equals("end") == true)
			{
				String DateString = Item.getAttributes().getNamedItem("date").getNodeValue();
				Promo.EndDate = GetCalendarFromString(DateString);
			}
			
			// Nested stuff elements recurse into ProcessPromotions and ProcessAppUpdate, so
			// promotions can appear at any depth below a promotion.
			if(ItemName.equals("stuff") == true)
			{
				NodeList Items2 = Item.getChildNodes();
				int Count2 = Items2.getLength();
				for(int k = 0; k < Count2; k++)
				{
					Node Item2 = Items2.item(k);
					String ItemName2 = Item2.getNodeName();

					if(ItemName2.equals("promotion"))
					{
						ProcessPromotions(Item2);
					}
					else if(ItemName2.equals("app_update"))
					{
						ProcessAppUpdate(Item2);
					}
				}
			}
			
		}
		
		
	}
	
	public void RunPromotions()
	{
		Log.i("RunPromotions", "Promotions.Size " + Promotions.Size);

		// Regular Promotions: run the first one that is due, now or once its image is downloaded
		for(int i = 0; i < Promotions.Size; i++)
		{
			PromoteTitle Promotion = Promotions.get(i);
			if(Promotion.ShouldRun() == true)
			{
				// Once a due promotion is found the method returns, whether or not its image was
				// ready, so later promotions and the update prompt wait for another pass.
				if(Promotion.Prepare() == true)
					Promotion.Run();
				return;
			}
		}
		
		// AppUpdate
		if(UpdateInfo.ShouldShow() == true)
		{
			// Reached only when no promotion was due.
			UpdateInfo.Show();
		}
	}
	
	/**
	 * Parses a day.month prefix into midnight of that date in the current year; returns null when
	 * there is no dot. For "24.12", p is 2, Day is 24 and MonthString is "12", so Month becomes 11
	 * because Calendar months count from zero.
	 */
	public Calendar GetCalendarFromString(String DateString)
	{
		int p = DateString.indexOf(".");
		if(p < 0) return null;
		String DayString = DateString.substring(0, p);
		String MonthString = DateString.substring(p + 1, Math.min(p + 1 + 2, DateString.length()));
		int Day = Integer.parseInt(DayString);
		int Month = Integer.parseInt(MonthString) - 1;
		
		Calendar Now = Calendar.getInstance();
		Calendar Result = Calendar.getInstance();
		Result.set(Now.get(Calendar.YEAR), Month, Day, 0, 0, 0);
		
		return Result;
	}
	
}
