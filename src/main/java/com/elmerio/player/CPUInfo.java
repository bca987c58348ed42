/*
 * Parses a Linux cpuinfo text file once, in the constructor, and keeps the results in fields that
 * the getters and the isARMv7, isSupportNEON and isSupportVFPV3 checks read later. Each line is
 * tested against a fixed chain of regular expressions, and only the first pattern that matches is
 * applied. The processor name sets the family through setFamily, and feature words are folded into
 * a bit mask by setFeatures. If reading fails, the fields keep their defaults.
 */
package com.elmerio.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUInfo
{

    /**
     * Family codes returned by getFamily; the family stays 0 unless setFamily recognises the
     * processor name.
     */
    public static final int ARM = 1;
    public static final int X86 = 2;
    private String mProcessor = null;
    private int mProcessorNumber = 0;
    private int mCPUFamily;
    private int mArch = 0;
    private int mFeatures = 0;
    private String mHardware = null;
    /**
     * Bits that setFeatures ORs into mFeatures, one per feature word; every value is a distinct
     * power of two, so each can be tested with its own mask.
     */
    private static final int SWP = 0x01;
    private static final int HALF = 0x02;
    private static final int THUMB = 0x04;
    private static final int FASTMULT = 0x08;
    private static final int VFP = 0x010;
    private static final int EDSP = 0x020;
    private static final int JAVA = 0x0400;
    private static final int VFPV3 = 0x040;
    private static final int VFPV3D16 = 0x080;
    private static final int VFPV3D32 = 0x100;
    private static final int NEON = 0x200;
    private static final int ARM_V7 = 7;
    private boolean mFakeArmV7 = false;
    private String mBogoMIPS;

    public CPUInfo()
    {
        this(new File("/proc/cpuinfo"));
    }

    /**
     * Package-private so that a file other than the system one can be parsed; the public
     * constructor delegates here.
     */
    CPUInfo(File cpuInfo)
    {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try
        {
            fis = new FileInputStream(cpuInfo);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            // Each pattern is matched with find(), so it may appear anywhere in a line; matching
            // is case-sensitive, which keeps the capitalised Processor name line apart from the
            // lowercase per-core processor lines.
            Pattern pProcessor = Pattern.compile("Processor\\s*:\\s*(.*)");
            Pattern pprocessors = Pattern.compile("processor\\s*:\\s*\\d*");
            Pattern pBogoMIPS = Pattern.compile("BogoMIPS\\s*:\\s*(.*)");
            Pattern pFeatures = Pattern.compile("Features\\s*:\\s*(.*)");
            // Only one digit is captured, so "7" yields 7, while a two-digit value would yield
            // only its first digit.
            Pattern pCPUArch = Pattern.compile("CPU architecture\\s*:\\s*(\\d)");
            Pattern pHardware = Pattern.compile("Hardware\\s*:\\s*(.*)");

            String str = null;
            while ((line = br.readLine()) != null)
            {
                Matcher m = pProcessor.matcher(line);
                if (m.find())
                {
                    mProcessor = m.group(1);
                    setFamily(mProcessor);
                    // Parsing stops at the first Processor line that mentions ARMv6, so any
                    // Features, architecture or Hardware lines after it are never read.
                    if (line.contains("ARMv6"))
                    {
                        mFakeArmV7 = true;
                        break;
                    }

                }
                else if (pprocessors.matcher(line).find())
                {
                    // One increment per processor entry, so a file listing processors 0 to 3 gives
                    // 4.
                    mProcessorNumber++;
                }
                else
                {
                    m = pBogoMIPS.matcher(line);
                    if (m.find())
                    {
                        mBogoMIPS = m.group(1);
                    }
                    else
                    {
                        m = pFeatures.matcher(line);
                        if (m.find())
                        {
                            str = m.group(1);
                            // If there are several Features lines, their bits accumulate, because
                            // setFeatures only ever sets bits.
                            setFeatures(str);
                        }
                        else
                        {
                            m = pCPUArch.matcher(line);
                            if (m.find())
                            {
                                String arch = m.group(1);
                                try
                                {
                                    mArch = Integer.valueOf(arch);
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                m = pHardware.matcher(line);
                                if (m.find())
                                {
                                    mHardware = m.group(1);
                                }
                            }
                        }
                    }
                }

            }

        }
        catch (IOException e)
        {
            // A missing or unreadable file is only logged; the object is still built with 0
            // counts, null strings and no features.
            e.printStackTrace();
        }
        finally
        {
            // The wrappers are closed from the outermost in; an exception while closing one skips
            // the closes after it.
            try
            {
                if (br != null)
                {
                    br.close();
                }
                if (isr != null)
                {
                    isr.close();
                }
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getFamily()
    {
        return mCPUFamily;
    }

    public int getProcessorNumber()
    {
        return mProcessorNumber;
    }

    public int getArch()
    {
        return mArch;
    }

    public String getBogoMIPS()
    {
        return mBogoMIPS;
    }

    public boolean isARMv7()
    {
        // Needs both an ARM Processor name and an architecture of 7 or more, so arch 7 with no ARM
        // Processor line still gives false.
        return (mCPUFamily == ARM && mArch >= ARM_V7);
    }

    public boolean isSupportNEON()
    {
        return (mFeatures & NEON) != 0;
    }

    public boolean isSupportVFPV3()
    {
        return (mFeatures & VFPV3) != 0;
    }

    public String getHardware()
    {
        return mHardware;
    }

    private void setFamily(String str)
    {
        if (str.contains("ARM"))
        {
            mCPUFamily = ARM;
        }
    }

    /**
     * These are substring checks, so one word can set several bits: vfpv3d16 also contains vfpv3
     * and vfp. For "swp half thumb fastmult vfp edsp neon vfpv3" the mask becomes 0x27F.
     */
    private void setFeatures(String str)
    {
        if (str.contains("swp"))
        {
            mFeatures |= SWP;
        }
        if (str.contains("half"))
        {
            mFeatures |= HALF;
        }
        if (str.contains("thumb"))
        {
            mFeatures |= THUMB;
        }
        if (str.contains("fastmult"))
        {
            mFeatures |= FASTMULT;
        }
        if (str.contains("vfp"))
        {
            mFeatures |= VFP;
        }
        if (str.contains("edsp"))
        {
            mFeatures |= EDSP;
        }
        if (str.contains("vfpv3"))
        {
            mFeatures |= VFPV3;
        }
        if (str.contains("vfpv3d16"))
        {
            mFeatures |= VFPV3D16;
        }
        if (str.contains("vfpv3d32"))
        {
            mFeatures |= VFPV3D32;
        }
        if (str.contains("neon"))
        {
            mFeatures |= NEON;
        }
        if (str.contains("java"))
        {
            mFeatures |= JAVA;
        }
    }
};
