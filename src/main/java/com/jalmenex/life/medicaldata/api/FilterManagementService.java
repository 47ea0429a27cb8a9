package com.jalmenex.life.medicaldata.api;

import javax.annotation.Nonnull;
import javax.ejb.Remote;

/**
 * Remote EJB view, so callers may sit in another JVM and arguments are serialized.
 */
@Remote
public interface FilterManagementService {

  /**
   * Loescht alle Filtereintraege
   * mit der uebergebenen Filter-ID
   * @param filterId FilterID
   */
  void deleteFilterEntries(@Nonnull String filterId);
}
