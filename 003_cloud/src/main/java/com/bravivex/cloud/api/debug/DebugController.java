/*
 * Offers debug HTTP endpoints backed by the datasync library's DataSyncService. /debug/addrecords
 * writes four string records into two realms through a writable repository and replies "OK".
 * /debug/record_hook/{start} fetches the repository's record loader and replies "OK".
 */
package com.bravivex.cloud.api.debug;

import com.bravivex.cloud.api.util.APIController;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.WritableRepository;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.CollectionUtils;
import com.lorrirel.datasync_springboot.DataSyncService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DebugController extends APIController {
	
	private static final Logger logger = LoggerFactory.getLogger(DebugController.class);
	
	@Autowired
	private DataSyncService dataSync;
	
	
	/**
	 * Three records go to realm "foobar/123" and one to "baz/567", in that order, and each is
	 * written by its own newRecord call.
	 */
	@RequestMapping(path = "/debug/addrecords")
	public @ResponseBody String addRecords() {
		addRecord("foobar/123", "A");
		addRecord("foobar/123", "B");
		addRecord("foobar/123", "C");
		addRecord("baz/567", "here another string");

		return "OK";
	}
	
	/**
	 * Opens a writable repository for the named realm on each call and adds one record to it. The
	 * record is tagged with channels "baz" and "boing" and stamped with the data sync clock's
	 * synced time. It carries no metadata and a single MEDIUM-quality string payload.
	 */
	private void addRecord(String realmName, String data) {
		Realm realm = Realm.withName(realmName);
		
		WritableRepository ds = dataSync.getDataSync().write(realm);

		ds.newRecord(
				CollectionUtils.asSet(
						Channel.withName("baz"),
						Channel.withName("boing")
						),
						dataSync.getClock().syncedTime(),
						Metadata.none(),
						PayloadsByQuality.one(Payload.string(Quality.MEDIUM, data, Metadata.none())),
						FileStorageOption.MOVE
				);
	}
	
	@RequestMapping(path = "/debug/record_hook/{start}")
	public @ResponseBody String testRecordHook(@PathVariable int start) {

		dataSync.getDataSync().getRecordLoader();
			
		return "OK";
	}

}
