/*
 * Keeps the caller's emergency entries as MDOs in MdoStore, marked by external system "emergency"
 * with the token id as external id, and records each create and delete in a per-caller audit list
 * held in Memory. getEntries filters store.all() by that marker and by owner, and getEntryIds and
 * deleteEntries build on it, so they act only on the caller's entries.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.auditlog.dto.AuditlogEntryQueryResult;
import com.jalmenex.life.auditlog.dto.AuditlogEntryQueryResult.Entry;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.medicaldata.api.EmergencyDataService;
import com.jalmenex.life.medicaldata.dto.EmergencyEntry;
import com.jalmenex.life.medicaldata.dto.MedicalDataObject;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.*;
import javax.crypto.Mac;
import javax.ejb.*;

import org.joda.time.DateTime;

/**
 * Emergency entries: MDOs of external system "emergency", external id the token id.
 */
@Stateless
public class EmergencyDataServiceBean implements EmergencyDataService {

	@EJB
	private MdoStore store;
	@EJB
	private Memory memory;
	@Resource
	private SessionContext context;

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getEntries() {
		return store.all().stream().filter(m -> "emergency".equals(m.getExternalSystem()) && Callers.caller(context).equals(m.getOwner())).toList();
	}

	@Nullable
	@Override
	public MedicalDataObject getEntry(String mdoId) {
		MedicalDataObject mdo = store.owned(mdoId, Callers.caller(context));
		// Returns null for an MDO the store hands back that is not an emergency entry.
		return "emergency".equals(mdo.getExternalSystem()) ? mdo : null;
	}

	@Nonnull
	@Override
	public AuditlogEntryQueryResult findEmergencyDataLogs(@Nullable ListPage page) {
		// A page with only the filters, no limit, offset or order, gives the count; the caller's
		// page then gives the entries returned.
		ListPage filters = new ListPage();
		filters.setFilters(page == null ? null : page.getFilters());
		return new AuditlogEntryQueryResult(Pages.page(logs(), filters).size(), Pages.page(logs(), page));
	}

	@Nonnull
	@Override
	public Collection<String> getEntryIds() {
		return getEntries().stream().map(MedicalDataObject::getId).toList();
	}

	@Override
	public void createEntries(@Nonnull Collection<EmergencyEntry> entries) {
		// One Mac serves every entry; doFinal resets it after each token.
		Mac mac = RightsStore.hmac("medicaldata.emergency.secret", "emergency-secret");
		for (EmergencyEntry entry : entries) {
			// The key is the supplied encrypted key when present, otherwise the Mac of the raw
			// token bytes; the new MDO's id is logged as "create".
			log("create", store.create(MedicalDataObject.builder().owner(Callers.caller(context)).classification(entry.getClassification())
					.data(Collections.singletonList(entry.getData())).externalSystem("emergency").externalId(entry.getTokenId())
					.key(entry.getEncryptedKey() != null ? entry.getEncryptedKey() : mac.doFinal(entry.getToken())).build()).getId());
		}
	}

	@Override
	public void deleteEntries(@Nonnull Collection<String> ids) {
		// ids are token ids, matched against externalId, while the store and the log use the MDO
		// id: deleting "t1" removes the MDO whose external id is "t1".
		getEntries().stream().filter(m -> ids.contains(m.getExternalId())).forEach(m -> {
			store.delete(m.getId());
			log("delete", m.getId());
		});
	}

	@Nonnull
	@Override
	public String getVersion() {
		return "1.0.0";
	}

	private List<Entry> logs() {
		// The list is made on a caller's first log access and kept in Memory under the caller's
		// name; a copy-on-write list lets log appends and page reads of one caller's list overlap.
		return memory.<String, List<Entry>>map("emergencyLogs").computeIfAbsent(Callers.caller(context), c -> new CopyOnWriteArrayList<>());
	}

	private void log(String action, String targetId) {
		logs().add(new Entry(Callers.caller(context), action, targetId, DateTime.now()));
	}
}
