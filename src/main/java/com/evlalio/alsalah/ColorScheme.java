/*
 * Holds the current palette as static int colors shared by the whole program, filled by init for a
 * named theme. init first sets fourteen base colors, then calls one theme method that assigns the
 * role colors, such as backgrounds, borders, controls, text for places, dates and prayers, and
 * compass parts. Many role colors are copied from base colors, so the order of those two steps
 * matters. Because the fields are plain statics, every reader sees the last theme applied, and
 * every field reads 0 until init runs.
 */
package com.evlalio.alsalah;

/**
 * A static holder only; nothing in it needs an instance.
 */
public class ColorScheme {

	/**
	 * ltblue is a base color set by init, while background and borderOut come from the theme
	 * methods.
	 */
	public static int
	      background
		, borderOut
		, ltblue;
	
	/**
	 * Base colors set by init and role colors set by the theme methods, mixed in one list.
	 */
	public static int
          black
		, blue
		, compassDk
		, compassLt
		, darkBG
		, darkFG
		, date
		, dkblue
		, dkgray
		, dkgreen
		, editBackground
		, editForeground
		, editSelection
		, foreground
		, gray
		, green
		, hijri
		, label
		, labelFG
		, labelTitle
		, letterBG
		, letterFG
		, lightBG
		, lightFG
		, line
		, ltgreen
		, ltgray
		, needleDk
		, needleLt
		, orange
		, place
		, prayer
		, red
		, selection
		, script
		, timing
		, white
		, yellow
	;
	
	/**
	 * Border and control roles; each theme method assigns every one of them.
	 */
	public static int
	      border
	    , borderLt
	    , borderDk
	    , borderIn
	    , control
	    , controlPressed
	    , controlBorder
	    , controlFG
	;

	/**
	 * Theme names accepted by init; charcoal matches the default theme value in AppSettings.
	 */
	public static final String
		  Charcoal   = "charcoal"
		, Forest     = "forest"
		, Midnight   = "midnight"
		, Monochrome = "monochrome"
		, Sunset     = "sunset"
	;
	
	/**
	 * ORed into each hex literal and base color, so changing this protected field before init
	 * changes all of them at once.
	 */
	protected static int AlphaMask = 0x00000000;
	
    
	//==================================================================================================
	
	private static void createCharcoalTheme() {
		// Role colors copied from base colors, such as border from black, read whatever init set
		// just before, so this method must run after the base colors are assigned.
		background=0x646464|AlphaMask;
		foreground=0xc8cdc8|AlphaMask;
		darkBG    =0x303030|AlphaMask;
		lightBG   =0xa0a0a0|AlphaMask;
		
		border        =black;
		
		control       =0x28323c|AlphaMask;
		controlFG     =white;
		controlBorder =black;
		controlPressed=0x32415a|AlphaMask;
		
		place      = white;  //Regions
		hijri      = orange; //Hijri
		date       = ltgray; //Date
		prayer     = yellow; //Prayer Names
		timing     = white ; //Prayer Timings
		script     = ltgray; //Arabic Script
		
		// label copies background, which is why background is assigned first.
		label      = background; //Labels
		labelFG    = white; //Labels
		labelTitle = yellow; //Titles
		
		editBackground= 0x344657|AlphaMask;
		editForeground= white;

		editSelection = 0xa246a|AlphaMask;
		selection     = green;  //Selection Rectangle
		
		borderIn      = 0x3e4958|AlphaMask;
		borderOut     = 0xbbbbbb|AlphaMask;
		borderLt      = 0xefefef|AlphaMask;
		borderDk      = 0x979797|AlphaMask;

		letterBG      = 0xb5034 |AlphaMask;
		letterFG      = 0xd8e8cb|AlphaMask;
		needleLt 	  = 0xFF8700|AlphaMask;
		needleDk 	  = 0xD50000|AlphaMask;
		line          = 0x3e856d|AlphaMask;
		compassLt     = 0x539e87|AlphaMask;
		compassDk     = 0x377d63|AlphaMask;
	}

	private static void createForestTheme() {
		// foreground is set to the base black before labelFG and editForeground copy it.
		foreground=black;
		background=0xD8ECF8|AlphaMask;
		darkBG    =0xC8DCF8|AlphaMask;
		lightBG   =0xE5F5FF|AlphaMask;
		
		border        =blue;
		
		control       =0x28323c|AlphaMask;
		controlFG     =white;
		controlBorder =blue;
		controlPressed=0x32415a|AlphaMask;
		
		place      = ltgreen; //Regions
		hijri      = green;   //Hijri
		date       = dkgreen; //Date
		prayer     = green;  //Prayer Names
		timing     = ltgreen; //Prayer Timings
		script     = ltgray; //Arabic Script

		label      = background; //Labels
		labelFG    = foreground; //Labels
		labelTitle = 0x106C88|AlphaMask ; //Titles
		
		editBackground= 0xFAFFC8|AlphaMask;
		editForeground= foreground;

		editSelection = 0xa246a|AlphaMask;
		selection     = green;  //Selection Rectangle
		
		borderIn      = 0x3e4958|AlphaMask;
		borderOut     = 0xbbbbbb|AlphaMask;
		borderLt      = 0xefefef|AlphaMask;
		borderDk      = 0x979797|AlphaMask;

		letterBG      = 0x008200|AlphaMask;
		// white already carries the mask, so ORing it again changes nothing.
		letterFG      = white  |AlphaMask; 
		needleLt 	  = 0xFF8700|AlphaMask;
		needleDk 	  = 0xD50000|AlphaMask;
		line          = 0x22C118|AlphaMask;
		compassLt     = 0x04A404|AlphaMask;
		compassDk     = 0x016001|AlphaMask;
	}

	private static void createMidnightTheme() {
		// Same layout as charcoal, with the blue base colors used for places, dates and prayers.
		foreground=0xc5c5c5|AlphaMask;
		background=0x324259|AlphaMask;
		darkBG    =0x3d434f|AlphaMask;
		lightBG   =0x5c748e|AlphaMask;
		
		border        =black;
		
		control       =0X28323c|AlphaMask;
		controlFG     =white;
		controlBorder =black;
		controlPressed=0X32415a|AlphaMask;
		
		place      = dkblue; //Regions
		hijri      = blue; //Hijri
		date       = ltblue; //Date
		prayer     = blue; //Prayer Names
		timing     = ltblue; //Prayer Timings
		script     = ltgray; //Arabic Script
		
		label      = background; //Labels
		labelFG    = foreground; //Labels
		labelTitle = 0xbaff|AlphaMask; //Titles
		
		editBackground= 0x3b577b|AlphaMask;
		editForeground= foreground;

		editSelection = 0xa246a|AlphaMask;
		selection     = green;  //Selection Rectangle
		
		borderIn      = 0X3e4958|AlphaMask;
		borderOut     = 0Xbbbbbb|AlphaMask;
		borderLt      = 0Xefefef|AlphaMask;
		borderDk      = 0X979797|AlphaMask;

		letterBG      = 0x81f6  |AlphaMask;
		letterFG      = white   |AlphaMask;
		needleLt 	  = 0xFF8700|AlphaMask;
		needleDk 	  = 0xD50000|AlphaMask;
		line          = 0x77b1e0|AlphaMask;
		compassLt     = 0xaef7  |AlphaMask;
		compassDk     = 0x4faf  |AlphaMask;
	}

	private static void createMonochromeTheme() {
		// Backgrounds, controls, labels and both selection colors are black, while text uses
		// white, gray or ltgray.
		foreground=white|AlphaMask;
		background=black|AlphaMask;
		darkBG    =black|AlphaMask;
		lightBG   =black|AlphaMask;
		
		border        =white;
		
		control       =black|AlphaMask;
		controlFG     =white;
		controlBorder =white;
		controlPressed=black|AlphaMask;
		
		place      = ltgray; //Regions
		hijri      = white; //Hijri
		date       = white; //Date
		prayer     = gray; //Prayer Names
		timing     = white; //Prayer Timings
		script     = ltgray; //Arabic Script
		
		label      = black|AlphaMask; //Labels
		labelFG    = white; //Labels
		labelTitle = white; //Titles
		
		editBackground= black;
		editForeground= white;

		editSelection = black|AlphaMask;
		selection     = black|AlphaMask;  //Selection Rectangle
		
		borderIn      = 0x2a3636|AlphaMask;
		borderOut     = 0Xbbbbbb|AlphaMask;
		borderLt      = 0Xefefef|AlphaMask;
		borderDk      = 0X979797|AlphaMask;

		letterBG      = 0x53625D|AlphaMask;
		letterFG      = white   |AlphaMask;
		needleLt 	  = 0xF6E492|AlphaMask;
		needleDk 	  = 0xA3702F|AlphaMask;
		line          = 0x9EA59D|AlphaMask;
		compassLt     = 0x7B887E|AlphaMask;
		compassDk     = 0x34453F|AlphaMask;
	}

	private static void createSunsetTheme() {
		foreground=0xcae5ef|AlphaMask;
		// lightBG uses the same literal as background here.
		background=0Xdeedb2|AlphaMask;
		darkBG    =0xd0dea7|AlphaMask;
		lightBG   =0Xdeedb2|AlphaMask;
		
		// border and control share one literal color in this theme.
		border        =0X28323c|AlphaMask;
		
		control       =0X28323c|AlphaMask;
		controlFG     =white;
		controlBorder =black;
		controlPressed=0X32415a|AlphaMask;
		
		place      = red;    //Regions
		hijri      = orange; //Hijri
		date       = yellow; //Date
		prayer     = orange; //Prayer Names
		timing     = yellow; //Prayer Timings
		script     = ltgray; //Arabic Script
		
		label      = background; //Labels
		labelFG    = foreground; //Labels
		labelTitle = green  ;    //Titles
		
		editBackground= 0xFAFFC8|AlphaMask;
		editForeground= foreground;

		editSelection = 0xA246A|AlphaMask;
		selection     = green;  //Selection Rectangle
		
		borderIn      = 0xC04D00|AlphaMask;
		borderOut     = 0Xbbbbbb|AlphaMask;
		borderLt      = 0Xefefef|AlphaMask;
		borderDk      = 0X979797|AlphaMask;

		letterBG      = 0xbf4d00|AlphaMask;
		letterFG      = white   |AlphaMask;
		needleLt 	  = 0xFF8700|AlphaMask;
		needleDk 	  = 0xD50000|AlphaMask;
		line          = 0xcd6e21|AlphaMask;
		compassLt     = 0xe3b498|AlphaMask;
		compassDk     = 0xcb6100|AlphaMask;
	}
	
	/**
	 * Can be called again to switch themes; the base colors are reset before each theme method
	 * reads them.
	 */
	public static void init(String theme) {

		 // Base colors must be assigned before the theme call below, since each theme method
		 // copies some of them.
		 white           =0xffffff|AlphaMask;
		 yellow          =0xc8cd00|AlphaMask;
		 orange          =0xf57900|AlphaMask;
		 blue            =0x00baff|AlphaMask;
		 ltblue          =0x9dbddd|AlphaMask;
		 dkblue          =0x4676b0|AlphaMask;
		 red             =0xc94027|AlphaMask;
		 green           =0x00b200|AlphaMask;
		 ltgreen         =0x73d216|AlphaMask;
		 dkgreen         =0x169d39|AlphaMask;
		 gray            =0x888888|AlphaMask;
		 ltgray          =0xCCCCCC|AlphaMask;
		 dkgray          =0x444444|AlphaMask;
		 black           =0x000000|AlphaMask;

		 // Matching is exact and case-sensitive; a null or unknown name falls through to charcoal.
		 if(Charcoal.equals(theme)) {
			 createCharcoalTheme();
		 }
		 else if(Midnight.equals(theme)) {
			 createMidnightTheme();
		 }
		 else if(Forest.equals(theme)) {
			 createForestTheme();
		 }
		 else if(Sunset.equals(theme)) {
			 createSunsetTheme();
		 }
		 else if(Monochrome.equals(theme)) {
			 createMonochromeTheme();
		 }
		 else { // default theme
			 createCharcoalTheme(); 
		 }
	}
}
