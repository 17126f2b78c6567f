/*
 * Keeps app-wide mutable state in public static fields that any class can read or overwrite: base
 * URLs for the app server, content downloads, the library API and images, plus the current
 * position, study type, project, paging and step values with their starting defaults.
 */
package com.quavevik.util;

/**
 * HighlightsUtils : Class information for Highlights
 *
 */
public class HighlightsUtils {
	public static String url = "http://cms.appserver.example/app/";
	
	public static int    pos = 0;
	public static String studyType = "";
	public static String project_sn = "";
	public static String project_page = "0";
	public static String project_cnt = "0";
	public static String stepPos = "";
	public static String downloadUrl = "http://content.contentstore.example/Highlights_Content/";	
	public static String baseUrl = "http://lib.contentstore.example/Api/App/";
	public static  String imgUrl="http://content.contentstore.example/Highlights_Content/";
	public static boolean unsramble = false;
}
