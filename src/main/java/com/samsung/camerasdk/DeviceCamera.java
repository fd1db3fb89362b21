/*
 * Adapts an android.hardware.Camera to the DeviceBase interface for a camera with program, a, s
 * and m shooting modes, optical zoom and a packed auto-exposure status read through custom string
 * parameters. All settings are staged in one shared Camera.Parameters object. The exposure and
 * image setters write the raw key but update a cached field only when the value passes this
 * class's own list or range check, and the matching getters fall back to that cached field when
 * the staged key holds something out of range. Nothing reaches the driver until Initialize, Apply
 * or reloadParameters calls setParameters; Apply validates, handles zoom direction changes,
 * commits, and then snapshots the committed values into the last-successful fields that the
 * restore paths use. Live exposure readings come from updateAutoValue, which the getCurrent and
 * status-flag methods call first.
 */
package com.samsung.camerasdk;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

class DeviceCamera extends DeviceBase
{
    /**
     * Raw values of the two auto-status parameters seen by the last updateAutoValue call; being
     * static they are shared by every instance, and a match with the current reading makes
     * updateAutoValue skip decoding.
     */
    private static int mAutoParam1 = 0;
    private static int mAutoParam2 = 0;

    // Zoom actions: 0 = stop, -1 = wide, 1 = tele
    private static int mCurrentZoomAction = 0;
    /**
     * Zoom action in effect at the end of the previous Apply; Apply compares it with
     * mCurrentZoomAction to decide whether a running zoom must be stopped first.
     */
    private static int mLastZoomAction = 0;
    /**
     * Last decoded bit 30 of the first auto parameter, compared in updateAutoValue to detect a
     * change in that bit.
     */
    private static int mCurrentOE = 0;

    /**
     * Last value passed to setZoom, or -10 when it was out of range; Apply refuses to commit while
     * this is negative.
     */
    protected static int mValueSetZoom = 0;
    /**
     * Exposure compensation last passed to setExposureCompensation; outside m mode updateAutoValue
     * reports it as the current exposure value.
     */
    protected static int mEv = 0;

    /**
     * The base constructor runs first; the camera and parameter object are taken here only when
     * the base left them null, so parameters already held are reused rather than fetched again.
     * The picture size and preview fps range are captured as last-successful values because
     * Initialize reapplies those fields at its end.
     */
    public DeviceCamera(Camera camera)
    {
        super(camera);

        if(mCamera == null)
            mCamera = camera;

        if(mParameters == null)
        {
            mParameters = mCamera.getParameters();
            mLastSuccessedPictureSize = getPictureSize();
            getPreviewFpsRange(mLastSuccessedFpsRange);
        }

        // Fills the option lists and commits the starting parameters, so the object is usable as
        // soon as construction returns.
        Initialize();
    }

    /**
     * Rebuilds every option list, fixes the capability limits, stages all cached settings through
     * their setters and then commits everything with the single setParameters call at the end.
     */
    @Override
    protected void Initialize()
    {
        // Each list is cleared when it already exists, so calling Initialize again leaves one copy
        // of each option instead of duplicates.
        if(mListShootingMode == null) 
            mListShootingMode = new ArrayList<String>();
        else
            mListShootingMode.clear();
        mListShootingMode.add("program");
        mListShootingMode.add("a");
        mListShootingMode.add("s");
        mListShootingMode.add("m");


        if(mListFlashP == null) 
            mListFlashP = new ArrayList<String>();
        else
            mListFlashP.clear();
        mListFlashP.add("off");
        mListFlashP.add("auto");
        mListFlashP.add("slow");
        mListFlashP.add("fillin");
        mListFlashP.add("red-eye");
        mListFlashP.add("red-eye-fix");

        if(mListFlashA == null) 
            mListFlashA = new ArrayList<String>();
        else
            mListFlashA.clear();
        mListFlashA.add("off");
        mListFlashA.add("slow");
        mListFlashA.add("fillin");

        if(mListFlashS == null) 
            mListFlashS = new ArrayList<String>();
        else
            mListFlashS.clear();
        mListFlashS.add("off");
        mListFlashS.add("fillin");

        if(mListFlashM == null) 
            mListFlashM = new ArrayList<String>();
        else
            mListFlashM.clear();
        mListFlashM.add("off");
        mListFlashM.add("fillin");

        if(mListMetering == null) 
            mListMetering = new ArrayList<String>();
        else
            mListMetering.clear();
        mListMetering.add("matrix");
        mListMetering.add("center");
        mListMetering.add("spot");


        if(mListIso == null) 
            mListIso = new ArrayList<Integer>();
        else
            mListIso.clear();
        mListIso.add(0);
        mListIso.add(100);
        mListIso.add(200);
        mListIso.add(400);
        mListIso.add(800);
        mListIso.add(1600);
        mListIso.add(3200);

        if(mListIsoManual == null) 
            mListIsoManual = new ArrayList<Integer>();
        else
            mListIsoManual.clear();
        mListIsoManual.add(100);
        mListIsoManual.add(200);
        mListIsoManual.add(400);
        mListIsoManual.add(800);
        mListIsoManual.add(1600);
        mListIsoManual.add(3200);

        if(mListShutter == null) 
            mListShutter = new ArrayList<Integer>();
        else
            mListShutter.clear();
        // 46 entries, the count getShutterSpeed relies on when it maps a stored 1-based index back
        // to a value; the shutter parameter holds a position in this list, not the value itself,
        // so reordering or adding entries changes how stored indexes read back.
        mListShutter.add( 160);
        mListShutter.add( 130);
        mListShutter.add( 100);
        mListShutter.add( 80);
        mListShutter.add( 60);
        mListShutter.add( 50);
        mListShutter.add( 40);
        mListShutter.add( 32);
        mListShutter.add( 25);
        mListShutter.add( 20);
        mListShutter.add( 16);
        mListShutter.add( 13);
        mListShutter.add( 10);
        mListShutter.add( 8);
        mListShutter.add( 6);
        mListShutter.add( -20);
        mListShutter.add( -25);
        mListShutter.add( -30);
        mListShutter.add( -40);
        mListShutter.add( -50);
        mListShutter.add( -60);
        mListShutter.add( -80);
        mListShutter.add( -100);
        mListShutter.add( -130);
        mListShutter.add( -150);
        mListShutter.add( -200);
        mListShutter.add( -250);
        mListShutter.add( -300);
        mListShutter.add( -400);
        mListShutter.add( -500);
        mListShutter.add( -600);
        mListShutter.add( -800);
        mListShutter.add( -1000);
        mListShutter.add( -1250);
        mListShutter.add( -1600);
        mListShutter.add( -2000);
        mListShutter.add( -2500);
        mListShutter.add( -3200);
        mListShutter.add( -4000);
        mListShutter.add( -5000);
        mListShutter.add( -6400);
        mListShutter.add( -8000);
        mListShutter.add( -10000);
        mListShutter.add( -12500);
        mListShutter.add( -16000); 
        mListShutter.add( -20000);

        // One row per zoom step from 0 to 15, matching getMaxZoom; getSupportedApertures(zoom)
        // returns the row for that step and getApertureOpened returns its first entry, e.g. 28 at
        // zoom 0 and 59 at zoom 15. Rows shrink from ten entries to four as zoom grows.
        int ApertureStep[][] = new int[][] {
                { 28, 32, 35, 40, 45, 50, 56, 63, 71, 80 },
                { 29, 33, 37, 41, 46, 52, 58, 65, 73, 83 },
                { 30, 34, 38, 43, 48, 54, 61, 68, 76, 86 },
                { 32, 36, 40, 45, 50, 56, 63, 71, 80 },
                { 34, 38, 42, 47, 53, 59, 67, 75, 84 },
                { 36, 40, 45, 50, 56, 63, 71, 80 },
                { 38, 42, 47, 53, 59, 66, 75, 84},
                { 39, 43, 49, 54, 61, 69, 77, 86 },
                { 40, 45, 51, 57, 64, 72, 80},
                { 42, 48, 53, 60, 67, 75, 84 },
                { 45, 50, 56, 63, 71, 79, 89 },
                { 48, 54, 60, 68, 76, 85},
                { 51, 57, 64, 72, 81},
                { 55, 62, 69, 77, 87 },
                { 58, 67, 74, 84},
                { 59, 69, 75, 85} };

        if(mListAperture == null) 
            mListAperture = new ArrayList<ArrayList<Integer>>();
        else
            mListAperture.clear();

        for(int i=0;i<ApertureStep.length;i++) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for(int j=0;j<ApertureStep[i].length;j++) {
                list.add(ApertureStep[i][j]);
            }
            mListAperture.add(list);
        }


        if(mListFocus == null) 
            mListFocus = new ArrayList<String>();
        else
            mListFocus.clear();
        mListFocus.add("auto");	
        mListFocus.add("macro");	
        mListFocus.add("multi"); 

        if(mListEffect == null) 
            mListEffect = new ArrayList<String>();
        else
            mListEffect.clear();
        mListEffect.add("none");       
        mListEffect.add("negative");   
        mListEffect.add("mono");       
        mListEffect.add("sepia");      
        mListEffect.add("antique");    
        mListEffect.add("warm");       
        mListEffect.add("cold");       
        mListEffect.add("point-blue");         
        mListEffect.add("point-red");         
        mListEffect.add("point-yellow");         

        if(mListZoomRatio == null) 
            mListZoomRatio = new ArrayList<Integer>();
        else
            mListZoomRatio.clear();
        // 16 ratios, one per zoom step from 0 to 15.
        mListZoomRatio.add(10);
        mListZoomRatio.add(12);
        mListZoomRatio.add(14);
        mListZoomRatio.add(16);
        mListZoomRatio.add(18);
        mListZoomRatio.add(20);
        mListZoomRatio.add(22);
        mListZoomRatio.add(24);
        mListZoomRatio.add(26);
        mListZoomRatio.add(28);
        mListZoomRatio.add(30);
        mListZoomRatio.add(32);
        mListZoomRatio.add(34);
        mListZoomRatio.add(36);
        mListZoomRatio.add(38);
        mListZoomRatio.add(40);

        // Limits read back by the min/max getters; the contrast, saturation and sharpness setters
        // and getters test values against them.
        mMaxOpticalZoom=15;
        mMaxContrast = 2;
        mMinContrast = -2;
        mMaxSharpness = 2;
        mMinSharpness = -2;
        mMaxSaturation = 2;
        mMinSaturation = -2;
        mIsOisSupported = true;
        mIsFocusAssistLampSupported = true;
        mFlashCompensationStep = 0.5f;
        mMaxFlashCompensationEv = 2;
        mMinFlashCompensationEv = -2;

        set("mode", mShootingMode);
        set("shutter-speed", mShutter);
        set("aperture", mAperture);


        // setShootingMode goes first because the ISO, aperture and shutter checks below read the
        // shooting mode; it also stages that mode's default aperture, shutter and ISO, which the
        // cached values then override.
        setShootingMode(mShootingMode);
        setContrast(mContrast);
        setSaturation(mSaturation);
        setSharpness(mSharpness);
        setExposureCompensation(mEv);
        // The cached aperture may come from another zoom step's row; when it is not in the current
        // row (and is not an allowed 0 in program or s mode) the first aperture of the current row
        // is used instead.
        if(isValidAperture(mAperture))
            setAperture(mAperture);
        else
            setAperture(getApertureOpened());
        setShutterSpeed(mShutter);
        setMeteringMode(mMetering);
        setOis(mOis);
        setFocusAssistLamp(mAfLamp);
        setFlashCompensation(mFlashEv);
        // Manual mode keeps its own ISO cache whose list has no auto entry, so the cache matching
        // the current mode is applied.
        if(getShootingMode().equals("m"))
            setIso(mIsoManual);
        else
            setIso(mIso);
        setAutoContrast(mAcb);

        // Last-successful values are staged after the cached ones; metering mode is set a second
        // time here, so mLastSuccessedMeteringMode wins over mMetering.
        setJpegQuality(mLastSuccessedJpegQuality);
        setWhiteBalance(mLastSuccessedWb);
        setFlashMode(mLastSuccessedFlashMode);
        setColorEffect(mLastSuccessedColorEffect);
        setFocusMode(mLastSuccessedFocusMode);
        setMeteringMode(mLastSuccessedMeteringMode);
        setPreviewFpsRange(mLastSuccessedFpsRange[0], mLastSuccessedFpsRange[1]);
        setPictureSize(mLastSuccessedPictureSize.width, mLastSuccessedPictureSize.height);

        // Only this call pushes the staged parameters to the camera; if the driver rejects them
        // the exception leaves Initialize with nothing restored.
        mCamera.setParameters(mParameters);
    }

    /**
     * Validates the staged parameters, restarts a continuous zoom if its direction changed,
     * commits, and records every committed value as last-successful; on a commit failure it
     * restores those values, commits them and throws.
     */
    @Override
    public void Apply()
    {
        // valid starts true and becomes false only when the staged preview size equals a supported
        // size, so it ends true, and the method throws, for an unsupported preview size, a flash
        // compensation outside -2..2, or a setZoom value that was out of range. These checks run
        // before the try block, so they throw without restoring the last-successful values.
        boolean valid = true;
        ArrayList<Camera.Size> supportedSized = (ArrayList<Camera.Size>) getSupportedPreviewSizes();
        
        // When the driver reports no preview sizes the method returns without committing anything.
        if (supportedSized==null)
            return;

        for ( Camera.Size u : supportedSized ) {
            if ( getPreviewSize().equals(u) ) {
                valid=false;
                break;
            }
        }        

        if(mCurrentFlashEv > 2 || mCurrentFlashEv < -2)
            valid = true;			

        if(mValueSetZoom < 0)
            valid = true;

        if(valid==true) {
            throw new RuntimeException("Preview Size not Supported "+getPreviewSize().width+" "+getPreviewSize().height);
        }

        // Runs only while a zoom action was active at the previous Apply. The running zoom is
        // stopped and committed when the request is now stop, when the direction reversed (1 times
        // -1 is -1), or when the new direction is -1 at zoom 15 or 1 at zoom 0. Example: last
        // action 1, current -1: stop is committed, the thread waits 300 ms, then wide start is
        // staged and mLastZoomAction ends as -1.
        if(mLastZoomAction != 0) {
            if(mCurrentZoomAction == 0 ||
                    mLastZoomAction * mCurrentZoomAction == -1 || 
                    (mCurrentZoomAction == -1 
                    && getZoom() == getMaxZoom())||
                (mCurrentZoomAction == 1
                 && getZoom() == 0)) 
            {
                // Saved first because setOpticalZoomStop resets mCurrentZoomAction to 0.
                int zoomaction = mCurrentZoomAction;
                mLastZoomAction = 0;
                setOpticalZoomStop();
                // The stop is committed on its own and the sleep gives it time to take effect; the
                // restarted direction is committed later by the setParameters call inside the try
                // block.
                mCamera.setParameters(mParameters);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    /* ignore */
                }
                if(zoomaction == -1) {
                    setOpticalZoomContinuousWide();
                } else if(zoomaction == 1) {
                    setOpticalZoomContinuousTele();
                } 
            }
        } 		
        // After a restart this is the restarted direction again, because the continuous setters
        // set mCurrentZoomAction back.
        mLastZoomAction = mCurrentZoomAction;
        try{
            // Flash mode is checked against the list for the cached mShootingMode field, not the
            // mode parameter; an unsupported mode is replaced by the last good one and the
            // exception thrown is caught below, which rolls every setting back.
            if(!isValidString(getSupportedFlashModes(mShootingMode),getFlashMode())){
                setFlashMode(mLastSuccessedFlashMode);
                throw new RuntimeException("Error in setting parameters");
            
            }else
            mCamera.setParameters(mParameters);

            // The snapshot is taken only after a successful commit; these are the values the catch
            // block, Initialize and reloadParameters restore.
            mLastSuccessedIso = getIso();
            mLastSuccessedOis = getOis();
            mLastSuccessedSharpness = getSharpness();
            mLastSuccessedContrast = getContrast();
            mLastSuccessedSaturation = getSaturation();
            mLastSuccessedAperture = getAperture();
            mLastSuccessedJpegQuality = getJpegQuality();
            mLastSuccessedEV = getExposureCompensation();
            mLastSuccessedShutter = getShutterSpeed();
            mLastSuccessedWb= getWhiteBalance();
            mLastSuccessedFlashMode = getFlashMode();
            mLastSuccessedColorEffect = getColorEffect();
            mLastSuccessedFocusMode = getFocusMode();
            mLastSuccessedMeteringMode = getMeteringMode();
            mLastSuccessedShootingMode = getShootingMode();
            getPreviewFpsRange(mLastSuccessedFpsRange);
            mLastSuccessedPictureSize = getPictureSize();	
            mLastSuccessedFlashCompensationValue = getFlashCompensationValue();

            mLastSuccessedPictureFormat = getPictureFormat();
            mLastSuccessedPreviewFormat = getPreviewFormat();
            mLastSuccessedAutoContrast = getAutoContrast();
            mLastSuccessedFocusAssistLamp = getFocusAssistLamp();
            mLastSuccessedFocusArea = getFocusAreas();	
            mLastSuccessedSceneMode = getSceneMode();

            return;
        }catch(RuntimeException exception){
            setIso(mLastSuccessedIso);
            setOis(mLastSuccessedOis);
            setSharpness(mLastSuccessedSharpness);
            setContrast(mLastSuccessedContrast);
            setSaturation(mLastSuccessedSaturation);
            setAperture(mLastSuccessedAperture);
            setJpegQuality(mLastSuccessedJpegQuality);
            setExposureCompensation(mLastSuccessedEV);
            setShutterSpeed(mLastSuccessedShutter);
            setWhiteBalance(mLastSuccessedWb);
            setFlashMode(mLastSuccessedFlashMode);
            setColorEffect(mLastSuccessedColorEffect);
            setFocusMode(mLastSuccessedFocusMode);
            setMeteringMode(mLastSuccessedMeteringMode);
            setShootingMode(mLastSuccessedShootingMode);
            setPreviewFpsRange(mLastSuccessedFpsRange[0],mLastSuccessedFpsRange[1]);
            setPictureSize(mLastSuccessedPictureSize.width,mLastSuccessedPictureSize.height);
            setFlashCompensation(mLastSuccessedFlashCompensationValue);
            setPictureFormat(mLastSuccessedPictureFormat);
            setPreviewFormat(mLastSuccessedPreviewFormat);
            setAutoContrast(mLastSuccessedAutoContrast);
            setFocusAssistLamp(mLastSuccessedFocusAssistLamp);
            setFocusAreas(mLastSuccessedFocusArea);
            setSceneMode(mLastSuccessedSceneMode);
            mCamera.setParameters(mParameters);            
            throw new RuntimeException("Error in setting parameters");
        }
    }

    /**
     * Manual mode uses the list without 0, so auto ISO is offered only in the other modes.
     */
    @Override
    public List<Integer> getSupportedIso()
    {
        return (getShootingMode().equals("m") ? mListIsoManual:mListIso);
    }

    /**
     * Maps the iso parameter to a number: null, auto and night give 0, meaning auto; sports gives
     * 100; any other text is parsed, so a non-numeric value throws NumberFormatException.
     */
    @Override
    public int getIso()
    {
        int ISOValue=0;

        String value = get("iso");

        if(value == null || value.equals("auto")||
                value.equals("night"))
            ISOValue = 0;
        else if(value.equals("sports")) 
            ISOValue = 100;
        else 
            ISOValue = Integer.parseInt(value);
        return ISOValue;
    }
    
    /**
     * Reads auto-value from a fresh copy of the committed parameters rather than the staged
     * mParameters, so pending changes do not show here.
     */
    protected String getAutoValues(){
    	 Camera.Parameters params = mCamera.getParameters();
    	 return params.get("auto-value");
    	}

    /**
     * A fixed ISO is returned as staged; with auto ISO the value comes from the ISO field decoded
     * in updateAutoValue.
     */
    @Override
    public int getCurrentIso()
    {
        int ISOValue=getIso();

        if(ISOValue!=0) //auto iso off
            return ISOValue;
        else {
            updateAutoValue();
            return mCurrentIso;
        }
    }

    /**
     * 0 is staged as auto; the value is always staged, but the cache is updated only when the
     * value is in the list for the current mode, and m mode updates mIsoManual instead of mIso.
     * Example: setIso(0) in m mode stages auto yet leaves mIsoManual unchanged, since 0 is not in
     * the manual list.
     */
    @Override
    public void setIso(int value)
    {
        String validvalue = null;

        if(value == 0)
            validvalue= "auto";
        else   
            validvalue = Integer.toString(value);

        set("iso", validvalue);

        boolean valid=false;

        int size = getSupportedIso().size();
        for(int i = 0; i < size ; i++)
        {
            if(getSupportedIso().get(i) == value)
            {
                valid=true;
                break;
            }
        }

        if(valid==false)
            return;

        if(getShootingMode().equals("m"))
            mIsoManual=value;
        else
            mIso = value;
    }

    @Override
    public List<String> getSupportedMeteringModes()
    {
        return mListMetering;
    }

    /**
     * Returns the staged metering value when it is in mListMetering, otherwise the cached
     * mMetering.
     */
    @Override
    public String getMeteringMode()
    {
        String value = get("metering");
        if(isValidString(getSupportedMeteringModes(), value))
            return value;
        else
            return mMetering;
    }

    /**
     * Stages any value but caches only a supported one.
     */
    @Override
    public void setMeteringMode(String value)
    {
        set("metering", value);
        if(isValidString(getSupportedMeteringModes(), value))
            mMetering = value;
    }

    @Override
    public List<Integer> getSupportedShutterSpeeds()
    {
        return mListShutter;
    }

    /**
     * Auto, -1 and 0 read back as 0 (auto). Example: a stored 31 gives mListShutter.get(30), which
     * is -600. An index outside 1..46 falls back to the cached mShutter, and non-numeric text
     * other than auto throws NumberFormatException.
     */
    @Override
    public int getShutterSpeed()
    {
        if(get("shutter-speed").equals("auto")|| Integer.parseInt(get("shutter-speed"))==-1 || Integer.parseInt(get("shutter-speed")) == 0) 
            return 0;
        else 
        {
            // The parameter holds a 1-based index into the shutter speed list
            int index = Integer.parseInt(get("shutter-speed"));
            return (index >= 1 && index <= 46 ? mListShutter.get(index-1): mShutter);
        }	
    }

    /**
     * In auto, the shutter field decoded by updateAutoValue is used as a 0-based index into
     * mListShutter, unlike the 1-based stored parameter.
     */
    @Override
    public int getCurrentShutterSpeed()
    {
        int value=getShutterSpeed();
        if(value!=0)
        {
            return value;
        }else
        {
            updateAutoValue();
            return mListShutter.get(mCurrentShutter);	
        }
    }

    /**
     * 0 is staged as auto; any other value is staged as its 1-based list index, or as -2 when the
     * mode or value has no index. mShutter changes only when an index was found, which in program
     * and a modes happens only for 0.
     */
    @Override
    public void setShutterSpeed(int value)
    {
       int validValueIndex = getValidShutterSpeedIndex(value);

        if(value==0)
        {
            set("shutter-speed", "auto");
        }
        else
            set("shutter-speed", validValueIndex);

        if(validValueIndex>=0)
            mShutter = value;	
    }

    /**
     * Returns 0 for auto in program and a modes, a 1-based list position in other modes, and -2
     * otherwise. Example: in m mode -600 is found at position 30 and 31 is returned; in a mode any
     * nonzero value gives -2.
     */
    private int getValidShutterSpeedIndex(int value)
    {
        int naIndex = -2;
        if(getShootingMode().equals("program")||getShootingMode().equals("a"))
        {
            if(value==0)
                return 0;
            else
                return naIndex;
        }
        int size = mListShutter.size();
        for(int i = 0; i < size; i++)
        {
            if((int) mListShutter.get(i) == value)   
                return i+1;
        }
        return naIndex;
    }

    @Override
    public List<Integer> getSupportedApertures()
    {
        return getSupportedApertures(getZoom());
    }

    /**
     * Zoom above 15 is clamped to the last row, a negative zoom returns null, and the result is
     * the list held in mListAperture itself.
     */
    @Override
    public List<Integer> getSupportedApertures(int zoom)
    {
        if(zoom > getMaxZoom())
            zoom= getMaxZoom();
        if(zoom < 0)
            return null;
        return mListAperture.get(zoom);
    }

    /**
     * auto reads as 0. A parsed value not in the current zoom row reads as 0 in s and program
     * modes, where auto is allowed, and as the cached mAperture in the other modes.
     */
    @Override
    public int getAperture()
    {
        int value;

        if(get("aperture").equals("auto"))
            return 0;    
        else
        {
            value =  Integer.parseInt(get("aperture"));
            if(isValidAperture(value))
                return value;
            else 
            {			
                return (getShootingMode().equals("s")|| getShootingMode().equals("program") ? 0: mAperture);
            }		
        }
    }

    /**
     * A nonzero aperture valid at the current zoom is returned as staged; otherwise the aperture
     * decoded by updateAutoValue is used.
     */
    @Override
    public int getCurrentAperture()
    {
        int value=getAperture();

        if(value!=0 && isValidAperture(value)){
            return value;
        }else{
            updateAutoValue();
            return mCurrentAperture;	
        }
    }

    /**
     * 0 is staged as auto and -1 is staged as -20; the cache changes only when isValidAperture
     * accepts the value, and no row holds -20.
     */
    @Override
    public void setAperture(int value)
    {
        if(value == 0)
            set("aperture", "auto");
        else
        {
            if(value == -1)
                value = -20;
            set("aperture",  value);
        }

        if(isValidAperture(value))
            mAperture = value;
    }

    /**
     * First entry of the row for the current zoom step, e.g. 28 at zoom 0.
     */
    private int getApertureOpened()
    {
        return getSupportedApertures().get(0);
    }

    /**
     * 0 is accepted only in program and s modes; any other value must appear in the row for the
     * current zoom, so the same aperture can be valid at one step and not at another, e.g. 28 is
     * in row 0 but not in row 1.
     */
    @Override
    public boolean isValidAperture(int value)
    {
        if(getShootingMode().equals("program") || getShootingMode().equals("s"))
        {
            if(value == 0)
                return true;
        }
        int size = getSupportedApertures().size();
        for(int i = 0; i < size; i++)
        {
            if(getSupportedApertures().get(i) == value)   
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stages any value but caches only one within the limits set in Initialize, -2..2; getContrast
     * falls back to that cache when the staged text parses to an out-of-range number.
     */
    @Override
    public void setContrast(int value)
    {
        set("contrast", value);

        if(value >= getMinContrast() && value <= getMaxContrast())
            mContrast= value;	
    }

    @Override
    public int getContrast()
    {
        int value = Integer.parseInt(get("contrast"));
        return (value <= getMaxContrast()&&value >= getMinContrast() ? value: mContrast);
    }

    @Override
    public int getMinContrast()
    {
        return mMinContrast;
    }

    @Override
    public int getMaxContrast()
    {
        return mMaxContrast;
    }

    /**
     * Refreshes the decoded status, then reports off when the popup bit is 0, else ready when the
     * charge bit is 1, else charging.
     */
    @Override
    public String getFlashStatus()
    {
        updateAutoValue();

        return (mCurrentFlashPopup==0? "off":
                (mCurrentFlashCharge==1)?"ready":"charging");
    }

    @Override
    public boolean isOisSupported()
    {
        return mIsOisSupported;
    }

    @Override
    public boolean getOis()
    {
        return (get("image-stabilizer").equals("ois")? true:false);
    }

    /**
     * The zoom setters only stage the action and record its direction; Apply commits them and
     * compares mCurrentZoomAction with mLastZoomAction.
     */
    @Override
    public void setOpticalZoomStop()
    {	
        mCurrentZoomAction=0;
        set("zoom-action", "zoom-stop");
    }

    @Override
    public void setOpticalZoomContinuousWide()
    {
        mCurrentZoomAction=-1;
        set("zoom-action", "optical-wide-start");
    }




    @Override
    public void setOpticalZoomContinuousTele()
    {
        mCurrentZoomAction=1;
        set("zoom-action", "optical-tele-start");
    }

    @Override
    public void setOis(boolean enable)
    {
        if(enable == true)
            set("image-stabilizer", "ois");
        else
            set("image-stabilizer", "off");
        mOis=enable;
    }

    /**
     * The mode is staged first so that setIso, setAperture and setShutterSpeed, which read it
     * through getShootingMode, validate against the new mode. An unknown mode is staged but
     * returns before the defaults, the flash reset and the cache update.
     */
    @Override
    public void setShootingMode(String value)
    {
        set("mode", value);

        int defaultAperture = 0;
        int defaultShutter = 0;
        int defaultIso = mIso;

        if(value.equals("program")) 	    
        {   
            defaultAperture = 0;	    
            defaultShutter =  0;	
            defaultIso = mIso;
        } else if(value.equals("a")) 
        {
            // a and m keep the cached aperture, or the first aperture of the current zoom row when
            // the cache is auto (0).
            defaultAperture = (mAperture == 0 ? getApertureOpened() : mAperture);
            defaultShutter = 0;	
            defaultIso = mIso;
        } else if(value.equals("s")) 
        {
            // s and m need a fixed shutter, so an auto (0) cache is replaced by -600; aperture
            // stays auto in s mode.
            if(mShutter == 0) {
                defaultAperture = 0;	
                defaultShutter = -600;
            } else {
                defaultAperture = 0;	
                defaultShutter = mShutter;
            }
            defaultIso = mIso;
        } else if(value.equals("m")) 
        {
            defaultAperture = (mAperture == 0 ? getApertureOpened() : mAperture);
            defaultShutter = (mShutter == 0 ? -600 : mShutter);
            defaultIso = mIsoManual;
        } else
            return;

        setIso(defaultIso);
        setAperture(defaultAperture);
        setShutterSpeed(defaultShutter);

        // Compared before mShootingMode is updated, so flash is forced off only on a real mode
        // change; each mode has a different flash list.
        if(!mShootingMode.equals(value))
            setFlashMode("off");

        mShootingMode= value;
    }


    @Override	
    public List<String> getSupportedShootingModes()
    {
        return mListShootingMode;
    }

    /**
     * Exact, case-sensitive match by equals; a null value or an empty list gives false.
     */
    private boolean isValidString(List<String> list, String value)
    {
        int size = list.size();
        for(int i = 0; i < size; i++)
        {
            if(list.get(i).equals(value))
                return true;
        }
        return false;
    }

    private boolean isValidShootingMode(String value)
    {
        return isValidString(mListShootingMode, value);
    }

    /**
     * Prefers the staged mode parameter and falls back to the cached mShootingMode when it holds
     * anything outside the four modes.
     */
    @Override
    public String getShootingMode()
    {
        String value = get("mode");
        if(isValidShootingMode(value))
            return value;
        else
            return mShootingMode;						
    }

    /**
     * Same stage-then-cache pattern as contrast, using the saturation limits.
     */
    @Override
    public void setSaturation(int value)
    {
        set("saturation", value);

        if(getMaxSaturation() >= value &&
                getMinSaturation() <= value)
            mSaturation= value;	
    }

    @Override
    public int getSaturation()
    {
        int value = Integer.parseInt(get("saturation")); 
        return (value <= getMaxSaturation() && 
                value >= getMinSaturation() ? 
                value: mSaturation);
    }

    @Override
    public int getMinSaturation()
    {
        return mMinSaturation;
    }

    @Override
    public int getMaxSaturation()
    {
        return mMaxSaturation;
    }

    /**
     * Same stage-then-cache pattern as contrast, using the sharpness limits.
     */
    @Override
    public void setSharpness(int value)
    {
        set("sharpness", value);
        if(getMaxSharpness() >= value && getMinSharpness() <= value)
            mSharpness= value;	
    }
    @Override
    public int getSharpness()
    {
        int value = Integer.parseInt(get("sharpness"));

        return (value <= getMaxSharpness()&&
                value >= getMinSharpness()? value:
                mSharpness);
    }
    @Override
    public int getMinSharpness()
    {
        return mMinSharpness;
    }
    @Override
    public int getMaxSharpness()
    {
        return mMaxSharpness;
    }

    /**
     * While SECCAMERA_ZOOM_ARG1 is 1 the zoom reports busy, except at zoom 15 when the last
     * committed action was tele, or at zoom 0 while the current action is wide, which report idle;
     * any other value reports idle.
     */
    @Override
    public String getOpticalZoomStatus()
    {	
        if (get("SECCAMERA_ZOOM_ARG1").equals("1")){
            if(getZoom()==getMaxZoom() && mLastZoomAction == 1)
                return "idle";
            else if(getZoom()==0 && mCurrentZoomAction == -1)
                return "idle";
            else
                return "busy";
        }else
            return "idle";
    }

    @Override
    public boolean isFocusAssistLampSupported()
    {
        return mIsFocusAssistLampSupported;
    }

    @Override
    public void setFocusAssistLamp(boolean enable)
    {
        if(enable==true)
            set("af-lamp", "on");
        else
            set("af-lamp", "off");	
        mAfLamp=enable;
    }

    @Override
    public boolean getFocusAssistLamp()
    {
        if( get("af-lamp").equals("on"))
            return true;
        else
            return false;
    }

    @Override
    public void setAutoContrast(boolean enable)
    {
        if(enable==true)
            set("acb", "on");
        else
            set("acb", "off");
        mAcb=enable;
    }

    @Override
    public boolean getAutoContrast()
    {
        if(get("acb").equals("on"))
            return true;
        else
            return false;
    }

    /**
     * Refreshes the decoded status; outside m mode the result is the last set compensation, while
     * in m mode it comes from the low four bits of the first auto parameter, or -100 when bit 30
     * was 0 at a detected change.
     */
    @Override
    public int getCurrentExposureValue()
    {
        updateAutoValue();
        return mCurrentEv;	
    }

    /**
     * flash-step holds the compensation shifted by 2, so a stored 0..4 reads back as -2..2.
     */
    @Override
    public int getFlashCompensationValue()
    {
        return (Integer.parseInt(get("flash-step"))-2);
    }

    @Override
    public float getFlashCompensationStep()
    {
        return mFlashCompensationStep;
    }

    @Override
    public int getMaxFlashCompensation()
    {
        return mMaxFlashCompensationEv;
    }

    @Override
    public int getMinFlashCompensation()
    {
        return mMinFlashCompensationEv;
    }

    /**
     * Example: -1 stages flash-step 1. mCurrentFlashEv always takes the requested value while
     * mFlashEv does so only within -2..2; Apply refuses to commit while mCurrentFlashEv is outside
     * that range.
     */
    @Override
    public void setFlashCompensation(int value)
    {
        int data=value+2;
        set("flash-step", data);
        mCurrentFlashEv = data-2;
        if(data >= 0 && data <= 4)
            mFlashEv  = mCurrentFlashEv;		
    }


    @Override
    public List<Integer> getZoomRatios() { return mParameters.getZoomRatios(); };
    @Override
    public String flatten() { return mParameters.flatten(); };
    @Override
    public String get(String key) { 

        return mParameters.get(key); };
    @Override
    public boolean getAutoExposureLock() { return mParameters.getAutoExposureLock(); };
    @Override
    public boolean getAutoWhiteBalanceLock() { return mParameters.getAutoWhiteBalanceLock(); };
    @Override
    public String getColorEffect() { return mParameters.getColorEffect(); };
    @Override
    public int getExposureCompensation() { return mParameters.getExposureCompensation(); };
    @Override
    public float getExposureCompensationStep() { return mParameters.getExposureCompensationStep(); };
    @Override
    public String getFlashMode() { return mParameters.getFlashMode(); };
    /**
     * Focal length and both view angles are computed from the zoom step rather than read from the
     * parameters.
     */
    @Override
    public float getFocalLength() { return getFocalLengthAsZoom(getZoom()); };
    @Override
    public List<Camera.Area> getFocusAreas() { return mParameters.getFocusAreas(); };
    @Override
    public void getFocusDistances(float[] output) { mParameters.getFocusDistances(output); };
    @Override
    public String getFocusMode() { return mParameters.getFocusMode(); };
    @Override
    public float getHorizontalViewAngle() { return calcHorizontalViewAngle(getZoom()); };
    @Override
    public int getInt(String key) { return mParameters.getInt(key); };
    @Override
    public int getJpegQuality() { return mParameters.getJpegQuality(); };
    /**
     * Reads the committed parameters from the camera, so a thumbnail size staged by setPictureSize
     * is not seen here until after a commit.
     */
    @Override
    public Camera.Size getJpegThumbnailSize() { return mCamera.getParameters().getJpegThumbnailSize(); };
    @Override
    public int getMaxExposureCompensation() { return mParameters.getMaxExposureCompensation(); };
    @Override
    public int getMaxNumDetectedFaces() { return mParameters.getMaxNumDetectedFaces(); };
    @Override
    public int getMaxNumFocusAreas() { return mParameters.getMaxNumFocusAreas(); };
    @Override
    public int getMinExposureCompensation() { return mParameters.getMinExposureCompensation(); };
    @Override
    public int getPictureFormat() { return mParameters.getPictureFormat(); };
    @Override
    public Camera.Size getPictureSize() { return mParameters.getPictureSize(); };
    @Override
    public Camera.Size getPreferredPreviewSizeForVideo() { return mParameters.getPreferredPreviewSizeForVideo(); };
    @Override
    public int getPreviewFormat() { return mParameters.getPreviewFormat(); };
    @Override
    public void getPreviewFpsRange(int[] range) { mParameters.getPreviewFpsRange(range); };
    @Override
    public Camera.Size getPreviewSize() {  return mParameters.getPreviewSize(); };
    @Override
    public String getSceneMode() { return mParameters.getSceneMode(); };
    @Override
    public List<String> getSupportedColorEffects() { return mParameters.getSupportedColorEffects(); };
    /**
     * Each shooting mode has its own fixed flash list; an unknown mode gets a new empty list,
     * against which Apply's flash check always fails.
     */
    @Override
    public List<String> getSupportedFlashModes(String mode) { 
        if(mode.equals("program"))
            return mListFlashP;
        else if(mode.equals("a"))
            return mListFlashA;
        else if(mode.equals("s"))
            return mListFlashS;
        else if(mode.equals("m")) 
            return mListFlashM;
        else
            return new ArrayList<String>();
    };
    @Override
    public List<String> getSupportedFocusModes() { return mListFocus; };
    @Override
    public List<Camera.Size> getSupportedJpegThumbnailSizes() { return mParameters.getSupportedJpegThumbnailSizes(); };
    @Override
    public List<Integer> getSupportedPictureFormats() { return mParameters.getSupportedPictureFormats(); };
    @Override
    public List<Camera.Size> getSupportedPictureSizes() { return mParameters.getSupportedPictureSizes(); };
    @Override
    public List<Integer> getSupportedPreviewFormats() { return mParameters.getSupportedPreviewFormats(); };
    @Override
    public List<int[]> getSupportedPreviewFpsRange() { return mParameters.getSupportedPreviewFpsRange(); };
    @Override
    public List<Camera.Size> getSupportedPreviewSizes() {  return mParameters.getSupportedPreviewSizes(); };
    @Override
    public List<String> getSupportedSceneModes() { return mParameters.getSupportedSceneModes(); };
    @Override
    public List<Camera.Size> getSupportedVideoSizes() { return mParameters.getSupportedVideoSizes(); };
    @Override
    public List<String> getSupportedWhiteBalance() { return mParameters.getSupportedWhiteBalance(); };
    @Override
    public float getVerticalViewAngle() { return calcVerticalViewAngle(getZoom()); };
    @Override
    public String getWhiteBalance() { return mParameters.getWhiteBalance(); };
    /**
     * Zoom step parsed from SECCAMERA_ZOOM_ARG2; it indexes the aperture table and drives the
     * view-angle and focal-length calculations, and a missing or non-numeric value throws
     * NumberFormatException.
     */
    @Override  
    public int getZoom() { { return Integer.parseInt(get("SECCAMERA_ZOOM_ARG2")); }};  
    @Override	
    public boolean isAutoExposureLockSupported() { return mParameters.isAutoExposureLockSupported(); };
    @Override	
    public boolean isAutoWhiteBalanceLockSupported() { return mParameters.isAutoWhiteBalanceLockSupported(); };
    @Override
    public boolean isSmoothZoomSupported() { return mParameters.isSmoothZoomSupported(); };   
    @Override
    public boolean isVideoSnapshotSupported() { return mParameters.isVideoSnapshotSupported(); }; 
    @Override
    public boolean getVideoStabilization() { return mParameters.getVideoStabilization(); };
    @Override
    public boolean isVideoStabilizationSupported() { return mParameters.isVideoStabilizationSupported(); };
    @Override
    public void setVideoStabilization(boolean toggle) { mParameters.setVideoStabilization(toggle); };
    @Override
    public boolean isZoomSupported() { return mParameters.isZoomSupported(); };
    @Override 
    public void remove(String key) { mParameters.remove(key); };
    @Override
    public void removeGpsData() { mParameters.removeGpsData(); };
    @Override
    public void set(String key, String value) { 
        mParameters.set(key, value); };
    @Override
    public void set(String key, int value) { 
        mParameters.set(key, value); };
    @Override
    public void setAutoExposureLock(boolean toggle) { mParameters.setAutoExposureLock(toggle); };
    @Override
    public void setAutoWhiteBalanceLock(boolean toggle) {  mParameters.setAutoWhiteBalanceLock(toggle); };
    /**
     * An empty string is ignored and leaves the staged effect unchanged; setFlashMode and
     * setFocusMode treat it the same way.
     */
    @Override
    public void setColorEffect(String value) { if ( value.equals("") ) return; mParameters.setColorEffect(value); };
    /**
     * Also caches the value in the static mEv, which updateAutoValue reports as the current
     * exposure value outside m mode.
     */
    @Override
    public void setExposureCompensation(int value) { mParameters.setExposureCompensation(value); 
        mEv = value;
    };
    @Override
    public void setFlashMode(String value) { if ( value.equals("") ) return; mParameters.setFlashMode(value); };
    @Override
    public void setFocusAreas(List<Camera.Area> areas) { mParameters.setFocusAreas(areas); };
    @Override
    public void setFocusMode(String value) { if ( value.equals("") ) return; mParameters.setFocusMode(value); };
    @Override
    public void setGpsAltitude(double altitude) { mParameters.setGpsAltitude(altitude); };
    @Override
    public void setGpsLatitude(double latitude) { mParameters.setGpsLatitude(latitude); };
    @Override
    public void setGpsLongitude(double longitude) { mParameters.setGpsLongitude(longitude);  };
    @Override
    public void setGpsProcessingMethod(String processing_method) { mParameters.setGpsProcessingMethod(processing_method); };;
    @Override
    public void setGpsTimestamp(long timestamp) { mParameters.setGpsTimestamp(timestamp); };
    @Override
    public void setJpegQuality(int quality) { mParameters.setJpegQuality(quality); };
    @Override
    public void setJpegThumbnailSize(int width, int height) { mParameters.setJpegThumbnailSize(width, height); };
    @Override
    public void setPictureFormat(int pixel_format) { mParameters.setPictureFormat(pixel_format); };
    /**
     * Chooses a thumbnail size by comparing the aspect ratio as text rounded to five decimals:
     * 4000x3000 gives 1.33333 and selects 160x120, 3000x2000 gives 1.50000 and selects 192x128,
     * and any other ratio leaves the thumbnail size unchanged.
     */
    @Override
    public void setPictureSize(int width, int height) { 
        String ratio3by2 = String.format("%.5f",3.0f/2.0f);
        String ratio4by3 = String.format("%.5f",4.0f/3.0f);
        String ratio16by9 = String.format("%.5f",16.0f/9.0f);
        String ratio = String.format("%.5f",((float)width/(float)height));
        if ( ratio.equals(ratio3by2)) {
            setJpegThumbnailSize(192,128);
        } else if ( ratio.equals(ratio16by9)) {
            setJpegThumbnailSize(160,90);
        } else if ( ratio.equals(ratio4by3)) {
            setJpegThumbnailSize(160,120);
        }
        mParameters.setPictureSize(width, height);
    };
    @Override
    public void setPreviewFormat(int pixel_format) { mParameters.setPreviewFormat(pixel_format); };
    @Override
    public void setPreviewFpsRange(int min, int max) { mParameters.setPreviewFpsRange(min,max); };
    @Override
    public void setPreviewSize(int width, int height) { mParameters.setPreviewSize(width,height); };
    @Override
    public void setRecordingHint(boolean hint) {  mParameters.setRecordingHint(hint); };
    @Override
    public void setRotation(int rotation) { mParameters.setRotation(rotation);  };
    @Override
    public void setSceneMode(String value) { mParameters.setSceneMode(value); };
    @Override
    public void setWhiteBalance(String value) { mParameters.setWhiteBalance(value);   };
    /**
     * A value outside 0..15 is replaced by -10 and still staged; mValueSetZoom then makes Apply
     * throw before committing, while mLastSuccessedZoom records the value at once.
     */
    @Override
    public void setZoom(int value) { 
		
        if(value < 0 || value > getMaxZoom())
            value=-10;
        mValueSetZoom = value;
        mParameters.setZoom(value);   
        mLastSuccessedZoom = value;

    };
    @Override
    public void unflatten(String flattened){ mParameters.unflatten(flattened); };

    /**
     * Reads both status parameters and, when either differs from the static cache, decodes the
     * first one field by field, ORing a bit into mChangeStatusFlags for each field that changed: 1
     * aperture, 2 shutter, 4 exposure, 8 ISO and 0x10 flash charge or popup. The second parameter
     * takes part only in the change test. Flags accumulate until resetChangedStatusFlags clears
     * them.
     */
    private void updateAutoValue()
    {
        int autoParam1 = Integer.parseInt(get("SECCAMERA_AUTO_ARG1"));
        int autoParam2 = Integer.parseInt(get("SECCAMERA_AUTO_ARG2"));

        // Done before the early return so that a new mEv outside m mode is reported without
        // waiting for a new status word.
        if(!getShootingMode().equals("m"))
            mCurrentEv = mEv;


        if(mAutoParam1 == autoParam1 && 
                mAutoParam2 == autoParam2)
            return;
        mAutoParam2 = autoParam2;
        mAutoParam1 = autoParam1;

        // Decode the packed auto-exposure status word
        int currentEv = (autoParam1 & 0xf)-6;
        // Layout used below: the low four bits minus 6 give EV, so 8 gives 2; bits 13 to 15 go
        // through calculate_ISO; bits 16 to 19 plus ten times bits 20 to 23 give the aperture,
        // e.g. 8 and 2 give 28; bits 24 to 29 give the shutter list index.
        int currentFlashCharge = (autoParam1 >> 7) & 0x1;
        int currentFlashPopup = (autoParam1 >> 8) & 0x1;
        int currentOE = (autoParam1 >> 30) & 0x1;
        int currentISO = calculate_ISO((autoParam1 >> 13) & 0x7);
        int currentAperture =(autoParam1 >> 16)&0b1111;
        int tmpAperture=(autoParam1 >> 20)&0b1111;
        currentAperture += (tmpAperture*10);
        int currentShutter = (autoParam1 >> 24) & 0b111111;

        // The mEv test can only be true in m mode, since the assignment above makes mCurrentEv
        // equal mEv in the other modes; a bit-30 value of 0 then forces mCurrentEv to -100.
        if(mCurrentEv != currentEv || 
                mCurrentOE != currentOE || 
                mCurrentEv != mEv)
        {
            mCurrentOE = currentOE;
            if(getShootingMode().equals("m"))
                mCurrentEv = currentEv;
            mChangeStatusFlags |= 4;
            if(currentOE == 0) mCurrentEv = -100;
        }

        if(mCurrentAperture != currentAperture)
        {
            mCurrentAperture = currentAperture;
            mChangeStatusFlags |= 1;
        }

        if(mCurrentShutter != currentShutter)
        {
            mCurrentShutter = currentShutter;
            mChangeStatusFlags |= 2;
        }

        if(mCurrentFlashCharge != currentFlashCharge)
        {
            mCurrentFlashCharge = currentFlashCharge;
            mChangeStatusFlags |= 0x10;
        }

        if(mCurrentFlashPopup != currentFlashPopup)
        {
            mCurrentFlashPopup = currentFlashPopup;
            mChangeStatusFlags |= 0x10;
        }

        if(mCurrentIso != currentISO)
        {
            mCurrentIso= currentISO;
            mChangeStatusFlags |= 8;
        }
    }




    /**
     * Refreshes first so the returned flags include any change in the current status word.
     */
    @Override
    public int getChangedStatusFlags()
    {
        updateAutoValue();
        return mChangeStatusFlags;
    }

    /**
     * Refreshes before clearing, so a change present now is absorbed into the cache and is not
     * reported again after the reset.
     */
    @Override
    public void resetChangedStatusFlags()
    {
        updateAutoValue();
        mChangeStatusFlags=0;
    }

    /**
     * Fetches the camera's committed parameters again, restages the last-successful values and
     * commits them. setShootingMode runs after the ISO, aperture and shutter setters and stages
     * that mode's defaults from the cached fields, so its values are the ones left staged; this
     * restore covers fewer settings than Apply's rollback.
     */
    @Override
    public void reloadParameters()
    {
        if(mCamera!=null)
            mParameters = mCamera.getParameters();
        setIso(mLastSuccessedIso);
        setOis(mLastSuccessedOis);
        setSharpness(mLastSuccessedSharpness);
        setContrast(mLastSuccessedContrast);
        setSaturation(mLastSuccessedSaturation);
        setAperture(mLastSuccessedAperture);
        setJpegQuality(mLastSuccessedJpegQuality);
        setExposureCompensation(mLastSuccessedEV);
        setShutterSpeed(mLastSuccessedShutter);
        setWhiteBalance(mLastSuccessedWb);
        setFlashMode(mLastSuccessedFlashMode);
        setColorEffect(mLastSuccessedColorEffect);
        setFocusMode(mLastSuccessedFocusMode);
        setMeteringMode(mLastSuccessedMeteringMode);
        setShootingMode(mLastSuccessedShootingMode);
        setPreviewFpsRange(mLastSuccessedFpsRange[0],mLastSuccessedFpsRange[1]);
        setPictureSize(mLastSuccessedPictureSize.width,mLastSuccessedPictureSize.height);
        mCamera.setParameters(mParameters);
    }

    /**
     * Maps the 3-bit ISO field 0..5 to 100, 200, 400, 800, 1600 and 3200; 6 and 7 also give 100.
     */
    private int calculate_ISO(int index){
        if(index==0)
            return 100;		
        else if (index==1)
            return 200;		
        else if(index==2) 
            return 400;  
        else if(index==3)  
            return 800;
        else if(index==4)  
            return 1600;
        else if(index==5) 
            return 3200;
        else
            return 100;  
    }

    /**
     * Fixed at 15, matching the 16 rows of the aperture table and the 16 zoom ratios built in
     * Initialize.
     */
    @Override
    public int getMaxZoom()
    {
        return 15;
    }

    @Override
    public boolean isContrastSupported()
    {
        return true;
    }

    @Override
    public boolean isSaturationSupported()
    {
        return true;
    }

    @Override
    public boolean isSharpnessSupported()
    {
        return true;
    }
}
