/*
 * Builds the list of recently used frames. It reads frame history rows from the database and looks
 * each stored name up in a name-to-frame map that the caller supplies. The section meta is loaded
 * at the same time; if none is present, getSectionMeta builds one on demand from the history
 * section id.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class FrameHistory extends BaseModel  {
	
	static BeanContainer container = BeanContainerImpl.instance();
	static final LogObject LOG = new LogObject("njapp");
	
	public List<Frame> list = new ArrayList<Frame>();
	private GenericSectionMeta sectionMeta;
	
	public GenericSectionMeta getSectionMeta(){
		if(sectionMeta == null){
			sectionMeta = new GenericSectionMeta(GenericSectionType.FRAME_HISTORY.getSectionId(), false); 
		}
		return sectionMeta;
	}
	
	public void populate(HashMap<String, Frame> frameMap){
		
		HandyProfiler profiler = new HandyProfiler(LOG);
		
        DBContainer dbContainer = DBContainer.instance();

        // Replaces any meta that getSectionMeta made earlier. If the lookup gives null, a later
        // getSectionMeta call builds a default again.
        sectionMeta = dbContainer.genercSectionMetaDao.get(GenericSectionType.FRAME_HISTORY.getSectionId());
        
        List<HistoryDao.HistoryDaoItem> historyList = dbContainer.historyDao.getList(HistoryType.FRAME);
        // Frames keep the order in which the DAO returns them, and names missing from the map are
        // skipped. The list is never cleared, so a second populate call adds the entries again.
        for(HistoryDao.HistoryDaoItem daoItem : historyList){
        	
        	Frame f = frameMap.get(daoItem.getName());
        	if(f != null){
        		this.list.add(f);
        	}
        }
        
        // The timing is logged only in debug builds.
        if(AppConfig.isDebug()) {
    		profiler.tockWithDebug("FrameHistory.populate");
    	}
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	public boolean contains(Frame frame){
		return list.contains(frame);
	}
}
