/*
 * Decides whether the native JPEG library can run on this device by combining the build's CPU ABI
 * with the text of /proc/cpuinfo. A static initializer reads /proc/cpuinfo once and lower-cases it
 * into a shared string before any method runs, and the feature checks search that string. ABIs x86
 * and mips are rejected; a CPU reporting armv7 must also report neon; any other CPU is accepted.
 */
package com.linecorp.android.common.jpegturbo;

import android.os.Build;

import com.welsatra.common.android.image.HandyProfiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CpuUtil {

	protected static final LogObject LOG = new LogObject("njapp_native");
	
	private static String CPU_ABI_X86	= "x86";
	private static String CPU_ABI_MIPS	= "mips";
	
	private static String CPU_FEATURE_NEON	= "neon";
	private static String CPU_FEATURE_ARMV7	= "armv7";
	
	private static String cpuInfoString = null;	   
	
	static {
		HandyProfiler profiler = new HandyProfiler(LOG);
		// If reading fails the string is empty, so both feature checks return false and non-x86,
		// non-mips devices count as available.
		cpuInfoString = readCPUinfo().toLowerCase();
		if (AppConfig.isDebug()) profiler.tockWithInfo("ReadCPUinfo");
	}
	
	public static boolean isJpegTurboAvailable() {
		
		// For example, cpuinfo with "armv7" but no "neon" gives false, with both gives true, and
		// with neither gives true.
		if (isX86() || (isMips()) ) {
			return false;
		} else if (isArmV7Supported()) {
			if (isNeonSupported()){
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public static boolean isX86() {
		return Build.CPU_ABI.toLowerCase().equals(CPU_ABI_X86);
	}

	public static boolean isMips() {
		return Build.CPU_ABI.toLowerCase().equals(CPU_ABI_MIPS);
	}

	public static boolean isNeonSupported() {
		// This is a plain substring search, so "neon" anywhere in the text counts, including
		// inside a longer word.
		if (cpuInfoString.contains(CPU_FEATURE_NEON)) {
			LOG.debug("isNeonSupported is true");		
			return true;
    	} else {
    		LOG.debug("isNeonSupported is false");		
    	}
		return false;
	}

	public static boolean isArmV7Supported() {
		if (cpuInfoString.contains(CPU_FEATURE_ARMV7)) {
			LOG.debug("isArmV7Supported is true");		
			return true;
		} else {
			LOG.debug("isArmV7Supported is false");		    		
		}
		return false;
	}
	
	/**
	   *  Reads the information of a file /proc/cpuinfo and converts it into a String.
	   *  e.g., ARMv7 Processor rev 1 (v7l) Features: swp half thumb fastmult vfp
	   *  edsp neon vfpv3 CPU implementer: 0x41 CPU architecture: 7 CPU variant: 0x1
	   *  CPU part: 0xc08 CPU revision: 1
	   *    
	   *  @return String cpuInfo converted string
	   */
	private static String readCPUinfo() {
		StringBuilder result = new StringBuilder();
		
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
			while(true) {
				String line = r.readLine();
				
				if(line == null) {
					break;
				}
				
				// Lines are joined with no separator.
				result.append(line);
			}
		} catch(IOException e) {
			// Lines read before the error are kept and returned.
			LOG.info(e);
		} finally {
			if(r != null) {
			  try {
				r.close();
			  } catch(IOException e) {
				  LOG.warn(e);
			  }
			}
		}
		
		return result.toString();
	}
}
