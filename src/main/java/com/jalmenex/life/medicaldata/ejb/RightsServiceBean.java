/*
 * Grants, revokes and summarises rights held in RightsStore, always judged against the calling
 * principal taken from the session context. Classification rights link an owner, an optional
 * recipient, a class and key bytes. Insert rights let one party insert for another. Legacy access
 * rights carry tokens and creation times for synchronisation. Summaries merge insert and
 * classification rights per owner and recipient pair. The same bean also sets and reads MDO
 * privacy through MdoStore.
 */
package com.jalmenex.life.medicaldata.ejb;

import static com.jalmenex.life.medicaldata.ejb.RightsStore.check;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.jalmenex.life.common.dto.GrantedRight;
import com.jalmenex.life.medicaldata.api.RightsService;
import com.jalmenex.life.medicaldata.dto.*;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.*;

import javax.annotation.*;
import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.*;

import org.joda.time.DateTime;

/**
 * Rights kept in {@link RightsStore}, and the privacy of MDOs.
 */
@Stateless
public class RightsServiceBean implements RightsService {

	@EJB
	private RightsStore rights;
	@EJB
	private MdoStore store;
	@Resource
	private SessionContext context;

	private String caller() {
		return Callers.caller(context);
	}

	@Nonnull
	@Override
	public byte[] getClassificationRight(@Nonnull String cls) {
		try {
			// HMAC-SHA256 keyed by the system property medicaldata.classification.secret, or the
			// default when it is unset; the same Mac is reused for both digests below.
			Mac mac = RightsStore.hmac("medicaldata.classification.secret", "medicaldata-secret");
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The AES key is the 32-byte HMAC of the caller, so each caller gets their own AES-256
			// key.
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mac.doFinal(caller().getBytes(UTF_8)), "AES"));
			byte[] right = aes.doFinal(mac.doFinal((caller() + "/" + cls).getBytes(UTF_8)));
			// Result is the 16-byte random CBC IV followed by the ciphertext of
			// HMAC("caller/cls"). The 32-byte HMAC pads to 48 bytes, giving 64 bytes in all.
			return ByteBuffer.allocate(16 + right.length).put(aes.getIV()).put(right).array();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Nonnull
	@Override
	public List<ClassificationRight> getClassificationRights(@Nonnull Collection<String> classes, boolean forOwner) {
		Set<ByteBuffer> keys = new HashSet<>();
		// For the owner, a fresh right is built for each requested class. Otherwise the stored
		// rights are filtered to the requested classes whose owner is "" or the caller, or whose
		// recipient is the caller. The set drops later rights whose key bytes equal an earlier
		// one, since ByteBuffer compares by content.
		return forOwner ? classes.stream().map(c -> new ClassificationRight(caller(), null, c, getClassificationRight(c), null, null)).toList()
				: rights.classes().stream().filter(r -> classes.contains(r.getClassification()) && (List.of("", caller()).contains(r.getOwnerId()) || caller().equals(r.getRecipientId()))
						&& keys.add(ByteBuffer.wrap(r.getKey()))).toList();
	}

	@Override
	public void addClassificationRights(@Nonnull Collection<ClassificationRight> all) {
		for (ClassificationRight r : all) {
			// A right without an owner is granted by the caller. This needs an insert right whose
			// recipient is the caller and whose owner is the right's recipient, and the caller
			// then becomes the owner.
			if (r.getOwnerId() == null) {
				check(rights.hasInsertRight(caller(), r.getRecipientId()));
				r.setOwnerId(caller());
			}
			rights.classes().add(r);
		}
	}

	@Override
	public void addLegacyRights(@Nonnull Collection<AccessRight> all) {
		all.forEach(r -> {
			r.setOwnerId(caller());
			r.setCreated(DateTime.now());
		});
		rights.legacy().addAll(all);
	}

	@Override
	public Set<String> revokeLegacyRights(@Nonnull String ownerId, @Nonnull Collection<String> recipientIds) {
		// Only the owner may revoke. The token add always returns true and is there to collect the
		// tokens of removed rights; the set merges repeated tokens.
		check(ownerId.equals(caller()));
		List<String> tokens = new ArrayList<>();
		rights.legacy().removeIf(r -> ownerId.equals(r.getOwnerId()) && recipientIds.contains(r.getRecipientId()) && tokens.add(r.getToken()));
		return new HashSet<>(tokens);
	}

	@Override
	public void addAccessRights(@Nullable InsertRight insert, @Nullable ClassificationRight right) {
		if (insert != null) {
			// When both rights are given, the classification right must already name the caller as
			// owner.
			check(right == null || caller().equals(right.getOwnerId()));
			insert.setOwnerId(caller());
			rights.inserts().add(insert);
		}
		if (right != null) {
			addClassificationRights(List.of(right));
		}
	}

	@Override
	public void revokeRights(@Nonnull String recipientId, boolean insert, boolean cls) {
		// The flags are tested inside the predicates, so a false flag leaves that list untouched.
		rights.inserts().removeIf(r -> insert && caller().equals(r.getOwnerId()) && recipientId.equals(r.getRecipientId()));
		rights.classes().removeIf(r -> cls && caller().equals(r.getOwnerId()) && recipientId.equals(r.getRecipientId()));
	}

	@Nonnull
	@Override
	public Collection<GrantedRight> getGrantedRightsByOwner(@Nullable String ownerId) {
		return granted(ownerId, 0);
	}

	@Nonnull
	@Override
	public Collection<GrantedRight> getGrantedRightsByRecipient(@Nullable String recipientId) {
		return granted(recipientId, 1);
	}

	/**
	 * Side 0 summarises rights the caller owns and side 1 rights the caller receives, and any
	 * other subject than the caller is refused. Sums keep the first-seen order of owner and
	 * recipient pairs. Insert rights set the flag and validity, with the last one for a pair
	 * winning, and classification rights add their class.
	 */
	private List<GrantedRight> granted(String subject, int side) {
		check(subject == null || subject.equals(caller()));
		Map<List<String>, GrantedRight> sums = new LinkedHashMap<>();
		rights.inserts().forEach(r -> {
			GrantedRight sum = sum(sums, side, r.getOwnerId(), r.getRecipientId());
			sum.setInsertRight(true);
			sum.setValidUntil(r.getValidUntil());
			sum.setExpiredAt(r.getExpiredAt());
		});
		rights.classes().forEach(r -> sum(sums, side, r.getOwnerId(), r.getRecipientId()).getClassifications().add(r.getClassification()));
		return List.copyOf(sums.values());
	}

	private GrantedRight sum(Map<List<String>, GrantedRight> sums, int side, String owner, String recipient) {
		List<String> pair = Arrays.asList(owner, recipient);
		// Rights without a recipient, or not on the caller's side, go to a throwaway GrantedRight
		// so their updates are lost. For example, caller alice on side 0 keeps [alice, bob] and
		// ignores [bob, alice]. Arrays.asList accepts a null owner where List.of would throw.
		return recipient == null || !caller().equals(pair.get(side)) ? new GrantedRight() : sums.computeIfAbsent(pair, k -> {
			GrantedRight sum = new GrantedRight();
			sum.setOwnerId(owner);
			sum.setRecipientId(recipient);
			return sum;
		});
	}

	@Override
	public boolean hasInsertRight(@Nonnull String recipientId, @Nonnull String ownerId) {
		return rights.hasInsertRight(recipientId, ownerId);
	}

	@Override
	public void setMdoPrivacy(@Nonnull Collection<String> ids, @Nonnull Privacy privacy, @Nullable String cls, boolean inherit) {
		for (String id : ids) {
			// Each MDO is loaded through store.owned with the caller and saved before its children
			// are handled.
			MedicalDataObject mdo = store.owned(id, caller());
			mdo.setPrivacy(privacy);
			store.save(mdo);
			if (inherit) {
				// Children are handled with inherit false, so only direct children take the
				// privacy, not grandchildren.
				setMdoPrivacy(mdo.getChildIds(), privacy, cls, false);
			}
		}
	}

	@Override
	public Map<String, Privacy> getMdoPrivacy(@Nonnull Collection<String> ids, @Nullable String cls) {
		// Each id is read with the caller's read access; a repeated id keeps its last value.
		return ids.stream().collect(HashMap::new, (map, id) -> map.put(id, store.readable(id, caller()).getPrivacy()), Map::putAll);
	}

	@Override
	public Collection<AccessRight> getAccessRightsForRecipient(@Nonnull String sender, @Nonnull DateTime lastSynch) {
		// Only rights from this sender to the caller that were created strictly after lastSynch
		// are returned.
		return rights.legacy().stream().filter(r -> sender.equals(r.getOwnerId()) && caller().equals(r.getRecipientId()) && r.getCreated().isAfter(lastSynch)).toList();
	}

	@Override
	public Set<String> getAllRecipientsOfSharedMedicalData() {
		// Recipients of the rights the caller owns, with duplicates merged.
		return new HashSet<>(granted(null, 0).stream().map(GrantedRight::getRecipientId).toList());
	}

	@Override
	public void addOwnerClassificationRight(@Nonnull String cls, @Nonnull byte[] key, @Nonnull byte[] pubKey, @Nonnull String source) {
		// First removes the caller's rights for the same source, then adds one owner right with no
		// recipient.
		resetClassificationRight(cls, key, pubKey, source);
		rights.classes().add(new ClassificationRight(caller(), null, cls, key, pubKey, source));
	}

	@Override
	public Collection<String> resetClassificationRight(@Nonnull String cls, @Nonnull byte[] key, @Nonnull byte[] pubKey, @Nonnull String source) {
		List<String> removed = new ArrayList<>();
		// Matches on owner and source only, so rights of every class from that source are removed;
		// their classes are returned.
		rights.classes().removeIf(r -> caller().equals(r.getOwnerId()) && source.equals(r.getAccessRequestIdOrDataSource()) && removed.add(r.getClassification()));
		return removed;
	}
}
