/*
 * Serves MDO reads, writes and hierarchies on top of the MdoStore singleton, deciding access per
 * call from the caller id given by Callers. Reads pass through readable(), which keeps MDOs the
 * caller owns or receives, and view(), which strips data unless a DataFilter asks for it; writes
 * pass through fill() and then MdoStore create or save, which stamp ids, versions and times.
 * Rights beyond ownership come from RightsStore, while classifications, viewed times and
 * per-filter delivered ids live in named maps of Memory. tree() walks child ids and is reused with
 * different membership tests for submissions, key containers and hierarchy listings.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.dto.DataFilter;
import com.jalmenex.life.common.dto.KeyContainer;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.exceptions.AccessDeniedException;
import com.jalmenex.life.medicaldata.api.MedicalDataService;
import com.jalmenex.life.medicaldata.dto.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.joda.time.DateTime;

/**
 * The MDOs, their keys and relations, over {@link MdoStore}.
 */
@Stateless
public class MedicalDataServiceBean implements MedicalDataService {

	@EJB
	private MdoStore store;
	@EJB
	private Memory memory;
	@EJB
	private RightsStore rights;
	@Resource
	private SessionContext context;

	private String caller() {
		return Callers.caller(context);
	}

	private Stream<MedicalDataObject> readable() {
		// Works on the list copy that store.all() returns, filtered anew on every call.
		return store.all().stream().filter(m -> MdoStore.canRead(m, caller()));
	}

	private Map<String, DateTime> viewed() {
		return memory.map("adHocViewed");
	}

	private static MedicalDataObject view(MedicalDataObject m, DataFilter filter) {
		// Data is kept only when a filter asks for it; otherwise a builder copy with data null is
		// returned, so the stored MDO keeps its data.
		return filter != null && filter.isIncludeData() ? m : m.toBuilder().data(null).build();
	}

	private static boolean in(Collection<String> values, String value) {
		// A null collection means no restriction; with a collection, a null value never matches.
		// For example, in(null, x) is true and in(["a"], null) is false.
		return values == null || value != null && values.contains(value);
	}

	private static boolean matches(MedicalDataObject m, MedicalDataFilter f) {
		// A null filter matches every MDO; otherwise each criterion must hold, each tested through
		// in().
		return f == null || in(f.getMdoIds(), m.getId()) && in(f.getClassifications(), m.getClassification()) && in(f.getCategories(), m.getCategory())
				&& in(f.getTypes(), m.getType()) && in(f.getExternalIds(), m.getExternalId());
	}

	private static MdoReceipt receipt(MedicalDataObject m) {
		MdoReceipt receipt = new MdoReceipt();
		receipt.setMdoId(m.getId());
		receipt.setVersion(m.getVersion());
		receipt.setModified(m.getModified());
		return receipt;
	}

	/**
	 * Overwrites keys, key, signature and data, even with null, copying the collections; attribute
	 * containers are replaced only when attrs is given.
	 */
	private static MedicalDataObject fill(MedicalDataObject m, Collection<byte[]> keys, byte[] key, byte[] signature, Collection<byte[]> data, Map<String, byte[]> attrs) {
		m.setKeys(keys == null ? null : List.copyOf(keys));
		m.setKey(key);
		m.setSignature(signature);
		m.setData(data == null ? null : List.copyOf(data));
		if (attrs != null) {
			m.setAttrContainers(new LinkedHashMap<>(attrs));
		}
		return m;
	}

	@Nonnull
	@Override
	public Map<String, String[]> getClassifications() {
		// A sorted copy, so callers and getClassificationsByCategory can change it without
		// touching the stored map.
		return new TreeMap<>(memory.<String, String[]>map("classifications"));
	}

	@Nonnull
	@Override
	public Map<String, String[]> getClassificationsByCategory(@Nonnull Collection<String> categories) {
		Map<String, String[]> found = getClassifications();
		// Element 0 of each stored array is the category; removing through values() edits only
		// this copy.
		found.values().removeIf(c -> !categories.contains(c[0]));
		return found;
	}

	@Override
	public void addClassification(@Nonnull String[] classification) {
		// Element 0 becomes the key and elements 1 to 3 the value; copyOfRange pads with nulls
		// when the array is shorter, and an empty array fails at element 0.
		memory.<String, String[]>map("classifications").put(classification[0], Arrays.copyOfRange(classification, 1, 4));
	}

	@Nonnull
	@Override
	public MedicalDataObject getEntry(@Nonnull String mdoId) {
		// MdoStore.readable throws AccessDeniedException when the MDO is missing or the caller may
		// not read it; data is always stripped here.
		return view(store.readable(mdoId, caller()), null);
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getAllEntries(@Nullable Collection<byte[]> keyIds, @Nonnull ListPage page) {
		// keyIds are compared with each insert key id by byte content; null keyIds keeps every
		// readable MDO before paging.
		return Pages.page(readable().filter(m -> keyIds == null || keyIds.stream().anyMatch(k -> Arrays.equals(k, m.getInsertKeyId())))
				.map(m -> view(m, null)).toList(), page);
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getEntries(@Nonnull MedicalDataFilter filter, @Nullable DataFilter dataFilter) {
		return getEntriesByMultipleFilters(List.of(filter), dataFilter);
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getEntriesByMultipleFilters(@Nonnull Collection<MedicalDataFilter> filters, @Nullable DataFilter dataFilter) {
		// An MDO is returned once if any filter matches it, so overlapping filters give no
		// duplicates.
		return readable().filter(m -> filters.stream().anyMatch(f -> matches(m, f))).map(m -> view(m, dataFilter)).toList();
	}

	@Nonnull
	@Override
	public MdoReceipt createEntry(@Nonnull MedicalDataObject mdo, @Nullable Collection<byte[]> keys, @Nullable byte[] key, @Nullable byte[] signature,
			@Nullable Collection<byte[]> encData, @Nullable Map<String, byte[]> attrs) {
		fill(mdo, keys, key, signature, encData, attrs);
		// Fill runs first, so the sent fields are already set; the owner defaults to the caller,
		// and creating for another owner needs an insert right.
		if (mdo.getOwner() == null) {
			mdo.setOwner(caller());
		}
		RightsStore.check(caller().equals(mdo.getOwner()) || rights.hasInsertRight(caller(), mdo.getOwner()));
		// MdoStore.create assigns a fresh id and version 0, replacing any id that was sent.
		return receipt(store.create(mdo));
	}

	@Nonnull
	@Override
	public List<MdoReceipt> createOrUpdateEntries(@Nonnull List<MedicalDataRecord> records, @Nullable byte[] submitterId) {
		List<MdoReceipt> receipts = new ArrayList<>();
		for (MedicalDataRecord r : records) {
			MedicalDataObject m = fill(r.getMdo(), r.getKeys(), r.getObjectKey(), r.getSignature(), r.getEncData(), r.getAttrContainers());
			// submitterId is resolved only for records that carry no owner.
			String owner = m.getOwner() == null ? Callers.subject(submitterId, context) : m.getOwner();
			m.setOwner(owner);
			Collection<String> unique = r.getUniqueContentAttributes();
			// An existing MDO of the same owner is reused when every listed unique attribute has
			// byte-equal content in both, an attribute missing from both counting as equal; a null
			// or empty list always creates. For example, unique ["code"] with identical code bytes
			// takes that MDO's id.
			receipts.add(store.all().stream().filter(o -> owner.equals(o.getOwner()) && unique != null && !unique.isEmpty()
					&& unique.stream().allMatch(a -> Arrays.equals(o.getAttrContainers().get(a), m.getAttrContainers().get(a)))).findFirst().map(o -> {
						m.setId(o.getId());
						m.setVersion(o.getVersion());
						// Taking the stored version passes the version check of updateEntry, which
						// still needs the caller, not merely the resolved owner, to own the MDO.
						return updateEntry(m, null, null, null);
					}).orElseGet(() -> createEntry(m, m.getKeys(), m.getKey(), m.getSignature(), m.getData(), null)));
		}
		return receipts;
	}

	@Override
	public MdoReceipt updateEntry(@Nonnull MedicalDataObject mdo, @Nullable byte[] submitterId, @Nullable Map<String, byte[]> attrs, @Nullable Boolean enforce) {
		MedicalDataObject stored = store.owned(mdo.getId(), caller());
		// An older version is refused unless enforce is TRUE; an equal or newer one is accepted
		// and the result is always the stored version plus one, e.g. stored 3, sent 3 gives 4.
		if (mdo.getVersion() < stored.getVersion() && !Boolean.TRUE.equals(enforce)) {
			throw new AccessDeniedException("Old version");
		}
		if (attrs != null) {
			// Attributes are merged into the given MDO's containers, which then replace the stored
			// object.
			mdo.getAttrContainers().putAll(attrs);
		}
		// Owner and creation time always come from the stored MDO, so an update cannot change
		// them.
		mdo.setOwner(stored.getOwner());
		mdo.setCreated(stored.getCreated());
		mdo.setVersion(stored.getVersion() + 1);
		store.save(mdo);
		return receipt(mdo);
	}

	@Override
	public void deleteEntry(@Nonnull String mdoId, @Nullable Boolean enforce) {
		deleteEntries(List.of(mdoId), enforce);
	}

	@Override
	public void deleteEntries(@Nonnull Collection<String> mdoIds, @Nullable Boolean enforce) {
		// Every id is checked before any deletion, so one failing id deletes nothing.
		for (String id : mdoIds) {
			store.owned(id, caller());
			// An MDO is held when some MDO outside this batch lists it as a child; a parent and
			// its child deleted together pass.
			if (!Boolean.TRUE.equals(enforce) && store.all().stream().anyMatch(m -> !mdoIds.contains(m.getId()) && m.getChildIds().contains(id))) {
				throw new AccessDeniedException("Held " + id);
			}
		}
		mdoIds.forEach(store::delete);
	}

	@Override
	public Collection<String> deleteEntriesByExId(@Nonnull Collection<String> exIds, @Nonnull String system, @Nonnull String type, @Nullable Boolean enforce) {
		// Readable matches owned by others are skipped rather than refused, and the returned ids
		// are exactly those deleted.
		List<String> ids = getMdosByExId(exIds, system, type).stream().filter(m -> caller().equals(m.getOwner())).map(MedicalDataObject::getId).toList();
		deleteEntries(ids, enforce);
		return ids;
	}

	@Nonnull
	@Override
	public MedicalDataSynchronization synchronize(@Nonnull DateTime since, @Nullable MedicalDataFilter filter, @Nullable DataFilter dataFilter, @Nullable ListPage page) {
		MedicalDataSynchronization sync = new MedicalDataSynchronization();
		sync.setServerTime(DateTime.now());
		// Paging happens before the filter set is filled, so only the MDOs on the delivered page
		// are remembered.
		sync.setChanged(Pages.page(readable().filter(m -> m.getModified().isAfter(since) && matches(m, filter)).map(m -> view(m, dataFilter)).toList(), page));
		Stream<String> deleted = store.deletedSince(since).stream();
		if (filter != null && filter.getFilterId() != null) {
			// With a filter id, each delivered id joins that filter's set, and a deletion is
			// reported only if its id is in the set; remove takes it out, so it is reported once
			// per filter. Without a filter id every deletion after since is reported.
			Set<String> entries = memory.<String, Set<String>>map("filterEntries").computeIfAbsent(filter.getFilterId(), f -> ConcurrentHashMap.newKeySet());
			sync.getChanged().forEach(m -> entries.add(m.getId()));
			deleted = deleted.filter(entries::remove);
		}
		deleted.forEach(sync.getDeleted()::add);
		return sync;
	}

	@Override
	public void setSymmetricMdoKeys(@Nonnull Map<String, byte[]> keys) {
		keys.forEach((id, key) -> {
			// Each id is checked and saved in turn, so when a later id is not owned the earlier
			// keys are already stored.
			MedicalDataObject m = store.owned(id, caller());
			m.setKey(key);
			store.save(m);
		});
	}

	@Override
	public void supplementSymmetricMdoInfo(@Nonnull Collection<SymmetricKeyAndSignature> keys) {
		keys.forEach(k -> {
			MedicalDataObject m = store.owned(k.getMdoId(), caller());
			m.setKey(k.getKey());
			m.setSignature(k.getSignature());
			store.save(m);
		});
	}

	@Nonnull
	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getMdoKeys(@Nullable Collection<String> ids, @Nullable Collection<String> types, @Nullable String owner, @Nullable String recipient) {
		// types are matched against the classification, not the type; a null owner or recipient
		// means no restriction.
		return readable().filter(m -> in(ids, m.getId()) && in(types, m.getClassification()) && (owner == null || owner.equals(m.getOwner()))
				&& (recipient == null || m.getRecipients().contains(recipient))).toList();
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getMdosByExId(@Nonnull Collection<String> exIds, @Nonnull String system, @Nonnull String type) {
		// Through in(), an MDO without an external id never matches a given list.
		return readable().filter(m -> in(exIds, m.getExternalId()) && system.equals(m.getExternalSystem()) && type.equals(m.getType())).toList();
	}

	private KeyContainer tree(MedicalDataObject m, int depth, Predicate<MedicalDataObject> member) {
		// The root must pass the test; a child that fails it or is missing from the store is
		// skipped without error.
		if (!member.test(m)) {
			throw new AccessDeniedException("Not in tree");
		}
		KeyContainer tree = new KeyContainer();
		tree.setMdo(m);
		if (depth > 0) {
			// depth counts levels below this node: 0 gives the node alone, 1 adds its direct
			// children.
			m.getChildIds().stream().map(store::get).filter(c -> c != null && member.test(c)).forEach(c -> tree.getChildren().add(tree(c, depth - 1, member)));
		}
		return tree;
	}

	private KeyContainer submission(MedicalDataObject root, int depth) {
		// Submission trees hold only MDOs still at version 0 and of the root's owner, so an
		// already updated root fails at once.
		return tree(root, depth, m -> m.getVersion() == 0 && root.getOwner().equals(m.getOwner()));
	}

	private static Stream<MedicalDataObject> flat(KeyContainer container) {
		// Pre-order: the node first, then each child's subtree in order, which lets
		// getMdosByHierarchy drop the root by skipping one element.
		return Stream.concat(Stream.of(container.getMdo()), container.getChildren().stream().flatMap(MedicalDataServiceBean::flat));
	}

	@Nonnull
	@Override
	public KeyContainer fillKeyContainerForSubmission(@Nonnull String mdoId, @Nonnull String flow, @Nullable Integer maxDepth) {
		MedicalDataObject root = store.get(mdoId);
		// The caller must own the root or hold a submission right for this flow from its owner;
		// null maxDepth means no depth limit.
		RightsStore.check(root != null && (caller().equals(root.getOwner()) || rights.hasSubmissionRight(root.getOwner(), caller(), flow)));
		return submission(root, maxDepth == null ? Integer.MAX_VALUE : maxDepth);
	}

	@Nonnull
	@Override
	public KeyContainer fillKeyContainer(@Nonnull String mdoId, @Nullable String ownerId) {
		String caller = caller();
		String owner = ownerId == null ? caller : ownerId;
		// Nodes must belong to ownerId, the caller by default, and be readable by the caller; a
		// root that fails this throws.
		return tree(store.readable(mdoId, caller), Integer.MAX_VALUE, m -> owner.equals(m.getOwner()) && MdoStore.canRead(m, caller));
	}

	@Nonnull
	@Override
	public KeyContainer fillAdHocKeyContainer(@Nonnull byte[] key, @Nullable byte[] signature) {
		// The root is found by key and optional signature without any caller check; the tree then
		// holds only version-0 MDOs of its owner.
		return submission(getAdHocMdo(key, signature), Integer.MAX_VALUE);
	}

	@Nonnull
	@Override
	public MdoDownloadInfo getDownloadInfo(@Nonnull String mdoId) {
		MedicalDataObject m = store.readable(mdoId, caller());
		MdoDownloadInfo info = new MdoDownloadInfo();
		info.setMdoId(mdoId);
		info.setKey(m.getKey());
		info.setSignature(m.getSignature());
		return info;
	}

	@Nonnull
	@Override
	public Collection<byte[]> getMedicalDataPermissions(@Nonnull byte[] ownerId) {
		return rights.medicalDataPermissions(Callers.subject(ownerId, context), caller());
	}

	@Nonnull
	@Override
	public String getClassificationType(@Nonnull byte[] key) {
		return rights.classificationOfKey(key);
	}

	@Nonnull
	@Override
	public Collection<String> getClassificationTypes(@Nonnull Collection<byte[]> keys) {
		return keys.stream().map(rights::classificationOfKey).toList();
	}

	@Override
	public void deleteMdoHierarchyByRootMdo(@Nonnull String flow) {
		// Deletes each caller-owned MDO with this submission flow, without the child check of
		// deleteEntries; children are removed only if they carry the flow themselves.
		store.all().stream().filter(m -> caller().equals(m.getOwner()) && flow.equals(m.getSubmissionFlow())).forEach(m -> store.delete(m.getId()));
	}

	@Nonnull
	@Override
	public LinkedMDO createMdoHierarchy(@Nonnull String flow, @Nonnull Collection<String> mdoIds) {
		// All children are checked as readable before the empty root is created, so a bad id
		// leaves no root behind.
		mdoIds.forEach(id -> store.readable(id, caller()));
		return updateMdoHierarchy(store.create(MedicalDataObject.builder().owner(caller()).build()).getId(), flow, mdoIds);
	}

	@Nonnull
	@Override
	public LinkedMDO updateMdoHierarchy(@Nonnull String rootId, @Nonnull String flow, @Nullable Collection<String> mdoIds) {
		MedicalDataObject root = store.owned(rootId, caller());
		// Null mdoIds keeps the current children, which are checked for readability again.
		List<String> ids = new ArrayList<>(mdoIds == null ? root.getChildIds() : mdoIds);
		LinkedMDO linked = new LinkedMDO();
		// Readability is checked before the root is changed, so a failure leaves the root
		// untouched.
		linked.setChildren(ids.stream().map(id -> store.readable(id, caller())).toList());
		linked.setRoot(root);
		root.setSubmissionFlow(flow);
		root.setChildIds(ids);
		store.save(root);
		return linked;
	}

	@Nonnull
	@Override
	public Collection<MedicalDataObject> getMdosByHierarchy(@Nonnull String rootId, boolean includeRoot) {
		return flat(tree(store.readable(rootId, caller()), Integer.MAX_VALUE, m -> MdoStore.canRead(m, caller()))).skip(includeRoot ? 0 : 1).toList();
	}

	@Override
	public Map<String, Collection<MedicalDataObject>> getParentMdosForChildren(@Nonnull Collection<String> childIds) {
		Map<String, Collection<MedicalDataObject>> parents = new LinkedHashMap<>();
		// Each child id maps to the readable MDOs listing it as a child; an id without parents
		// maps to an empty list.
		childIds.forEach(id -> parents.put(id, readable().filter(m -> m.getChildIds().contains(id)).toList()));
		return parents;
	}

	@Nonnull
	@Override
	public MedicalDataObject getAdHocMdo(@Nonnull byte[] key, @Nullable byte[] signature) {
		// First MDO in insertion order whose key equals the given bytes; a null signature skips
		// the signature test, and readability is not checked.
		return store.all().stream().filter(m -> Arrays.equals(key, m.getKey()) && (signature == null || Arrays.equals(signature, m.getSignature()))).findFirst()
				.orElseThrow(() -> new AccessDeniedException("No MDO"));
	}

	@Override
	public MdoReceipt acquireAdHocMdo(MedicalDataObject mdo, Collection<byte[]> keys) {
		MedicalDataObject original = getAdHocMdo(mdo.getKey(), mdo.getSignature());
		// The caller becomes a recipient of the original and gets its own copy: a new id, version
		// 0, caller as owner, the original's data and the given keys.
		original.getRecipients().add(caller());
		store.save(original);
		fill(mdo, keys, mdo.getKey(), mdo.getSignature(), original.getData(), null).setOwner(caller());
		return receipt(store.create(mdo));
	}

	@Override
	public void setMdoViewed(@Nonnull String mdoId) {
		store.readable(mdoId, caller());
		// The readability check comes first, so only readable MDOs get a viewed time.
		viewed().put(mdoId, DateTime.now());
	}

	@Override
	public void flipMdoViewedFlag(@Nonnull Collection<String> mdoIds) {
		mdoIds.forEach(id -> {
			// A set flag is cleared; an unset one is set now, after the readability check.
			if (viewed().remove(id) == null) {
				setMdoViewed(id);
			}
		});
	}

	@Override
	public String cleanupOutdatedAdHocMdos() {
		// Hours come from the system property medicaldata.adHocHours, 24 if unset; an MDO last
		// viewed at or before the limit, e.g. 25 hours ago by default, is removed.
		DateTime limit = DateTime.now().minusHours(Integer.getInteger("medicaldata.adHocHours", 24));
		// Collected into a list first, so the map is not changed while it is being streamed.
		List<String> old = viewed().entrySet().stream().filter(e -> !e.getValue().isAfter(limit)).map(Map.Entry::getKey).toList();
		old.forEach(id -> {
			viewed().remove(id);
			store.delete(id);
		});
		return String.valueOf(old.size());
	}
}
