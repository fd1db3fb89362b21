/*
 * Finishes a frame section download in one database transaction. It marks the meta as downloaded,
 * then saves the detail and its frame items. Next it reads the meta map, and on the main thread it
 * fills the overall container and emits a FRAME_DETAIL event. The deleteExtras hook removes FRAME
 * history entries that match the names of the section's stored frames.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class FrameSectionOverallBo extends SectionOverallBo {

	static final LogObject LOG = new LogObject("FrameSectionOverallBo");

	public FrameSectionOverallBo(OverallContainer overallContainer) {
		super(overallContainer, ResourceType.FRAME);
	}

	@Override
	public void completeDownload(AbstractSectionDetail abstractSectionDetail) {

		long sectionId = abstractSectionDetail.id;

		// The writes and the meta map read share one transaction, so the map already includes the
		// state written just before it.
		DBContainer.instance().transaction(dbContainer -> {
			new FrameSectionMetaBo().downloadCompleted(abstractSectionDetail);
			dbContainer.frameSectionDetailDao.insertOrUpdate(abstractSectionDetail);
			// The detail is cast to FrameSectionDetail to reach its frames; a detail of any other
			// subclass throws ClassCastException inside the transaction.
			dbContainer.frameSectionDetailItemDao.insertOrUpdate(sectionId, ((FrameSectionDetail) abstractSectionDetail).frames);
			final Map map = dbContainer.frameSectionMetaDao.getMap();

			// Container updates and the event are posted to the main thread; the map captured here
			// is the one read inside the transaction.
			MainHandler.post(() -> {
				overallContainer.populateDetail(abstractSectionDetail);
				overallContainer.populateMeta(map);

				overallContainer.getSubject().onNext(EventType.of(EventType.Data.FRAME_DETAIL, EventType.Source.CONTAINER));
			});
		});

	}

	@Override
	protected void deleteExtras(DBContainer container, final long sectionId) {
		// Frames are looked up by section id in the item table; if the list is empty, the name
		// list is empty too.
		List<Frame> frames = container.frameSectionDetailItemDao.getList(sectionId);

		List<String> names = new ArrayList<>();
		for (Frame frame : frames) {
			names.add(frame.getName());
		}

		container.historyDao.removeHistoryList(HistoryType.FRAME, names);
	}
}
