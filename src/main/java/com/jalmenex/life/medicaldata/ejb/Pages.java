/*
 * Pages a list in memory with a ListPage by applying the equality filters, then the sort, then the
 * offset, and last the limit. Property values are read through JavaBeans getters, so any bean type
 * works.
 */
package com.jalmenex.life.medicaldata.ejb;

import com.jalmenex.life.common.dto.ListPage;

import java.beans.*;
import java.util.*;
import java.util.stream.*;

import javax.annotation.*;

/**
 * Applies a {@link ListPage}: filters (property equals value), sort order, offset and limit.
 */
final class Pages {

	private Pages() {
	}

	@Nonnull
	static <T> List<T> page(@Nonnull List<T> items, @Nullable ListPage page) {
		// With no page, the same list is returned unchanged.
		if (page == null) {
			return items;
		}
		Stream<T> stream = items.stream();
		if (page.getFilters() != null) {
			for (Map.Entry<String, String> filter : page.getFilters().entrySet()) {
				// Compares the property as a string, so a null property matches only "null" and a
				// numeric 5 matches "5". Every filter must hold.
				stream = stream.filter(item -> Objects.equals(String.valueOf(property(item, filter.getKey())), filter.getValue()));
			}
		}
		if (page.getOrderBy() != null) {
			// Nulls sort first when ascending; reversing the comparator puts them last when
			// descending.
			Comparator<T> order = Comparator.comparing(item -> (Comparable) property(item, page.getOrderBy()), Comparator.nullsFirst(Comparator.naturalOrder()));
			stream = stream.sorted(page.isAscending() ? order : order.reversed());
		}
		// The offset is skipped before the limit is applied, so offset 2 and limit 3 return items
		// 3 to 5.
		stream = stream.skip(page.getOffset() == null ? 0 : page.getOffset());
		return (page.getLimit() == null ? stream : stream.limit(page.getLimit())).collect(Collectors.toList());
	}

	private static Object property(Object item, String name) {
		try {
			// Needs a standard getter for the name; an unknown property or a failing getter
			// surfaces as IllegalArgumentException.
			return new PropertyDescriptor(name, item.getClass()).getReadMethod().invoke(item);
		} catch (IntrospectionException | ReflectiveOperationException e) {
			throw new IllegalArgumentException("No property " + name, e);
		}
	}
}
