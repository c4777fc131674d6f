/*
 * Opens an XML file from a plain path, the app's download folder or the packaged assets, parses it
 * into a DOM, and keeps the document's top-level nodes in items. Get returns null when no stream
 * can be opened, while a parse failure still yields an object whose items stays null. The lookup
 * helpers walk items depth-first by element name and read attributes, turning any failure into an
 * empty string.
 */
package com.bribevel.engine.framework;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLParser
{
	/**
	 * Stays null until a parse succeeds, so callers check it before use.
	 */
	public NodeList items;

	
	/**
	 * With Assets false, the name is first tried as a plain path and then resolved through
	 * REFramework.GetFilePath; with Assets true, only the asset manager is asked. The constructor
	 * closes the stream.
	 */
	public static XMLParser Get(Context Ctx, String Filename, boolean Assets)
	{
		InputStream Is;
		
		// Can we load this file ?
		if(Assets == false)
		{
			// Try IO
			try
			{	Is = new FileInputStream(Filename);	}
			catch(Exception X)
			{	Is = null; Log.i("REFramework.XMLParser", "Can't find " + Filename); }
			
			// External download folder?
			if(Is == null)
			{
				try
				{
					String DownloadFolder = REFramework.GetFilePath(Filename);
					// Filename is replaced so that the failure log names the resolved path.
					Filename = DownloadFolder;
					Is = new FileInputStream(DownloadFolder);
				}
				catch(Exception X)
				{	Is = null; Log.i("REFramework.XMLParser", "Can't find " + Filename); }	
			}
		}
		else
		{
			try
			{
				Is = Ctx.getAssets().open(Filename);
			}
			catch(Exception X)
			{	Is = null; Log.i("REFramework.XMLParser", "Can't find " + Filename); }
		}
		if(Is != null)
				return new XMLParser(Is);
		return null;
	}
	
	public XMLParser(InputStream Is)
	{
		// Read File
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Refuse doctypes and external entities where the parser supports it
		try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); }
		catch(Exception X) { }
		// Each feature is set in its own try, so a feature the platform's parser rejects does not
		// stop the others from being applied.
		try { dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); }
		catch(Exception X) { }
		try { dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); }
		catch(Exception X) { }

		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dc;
			
			try
			{
				dc = db.parse(Is, null);
				items =	dc.getChildNodes();
			}
			catch(Resources.NotFoundException e)
			{
				Log.e("ERROR", "ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
			catch(SAXException e)
			{
				Log.e("ERROR", "ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
			catch(IOException e)
			{
				Log.e("ERROR", "ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
			
			
			
			// Closed after parsing, whether or not one of the three caught exceptions occurred.
			Is.close();
		}
		catch(Exception e)
		{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

	public String GetString(Node Current, String Name)
	{
		// Any failure, such as a null node, no attributes or a missing attribute, yields "" rather
		// than null, unlike the helper of the same name in Promo.
		try { return Current.getAttributes().getNamedItem(Name).getNodeValue(); }
		catch(Throwable X) { return ""; }
	}
	
	/**
	 * Depth-first, pre-order search starting at Source or, when Source is null, at the first
	 * top-level node; it returns the first node whose name matches. For a tree root, a, b,
	 * searching "b" checks root, then a, then recurses into a and finds b.
	 */
	public Node GetNode(String Name, Node Source)
	{
		NodeList Children;
		if(Source == null)
		{
			if(items == null)
				return null;
			
			Source = items.item(0);
		}
		
		// Check
		if(Source.getNodeName().equals(Name) == true)
		{
			return Source;
		}
		
		// Iterate
		Children = Source.getChildNodes();
		int L = Children.getLength();
		for(int i = 0; i < L; i++)
		{
			Node Current = Children.item(i);
			
			if(Current.getNodeName().equals(Name) == true)
			{
				return Current;
			}
			
			Node Result = GetNode(Name, Current);
			if(Result != null)
				return Result;
		}
		
		return null;
	}
	
	/**
	 * Combines GetNode with an attribute read: null when no element matches, and "" when the
	 * element lacks the attribute.
	 */
	public String GetString(String Parent, String Name)
	{
		Node N = GetNode(Parent, null);
		if(N != null)
			return GetString(N, Name);
		
		return null;
	}

}
