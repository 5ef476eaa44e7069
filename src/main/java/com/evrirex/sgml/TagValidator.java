/*
 * Validates the children of one SGML element against that element's content model as they arrive
 * one at a time, and reports what is still missing at the end. Each check method looks up the
 * child's occurrence rule, using the cdata rule for PCDATA when needed, and returns null when the
 * child fits or a ValidationProblem when it does not. All checks share three pieces of state: the
 * position reached in the ordered list, the set of names already seen, and the member chosen from
 * a choice group. After the last child, finalise reads the same state to name the required
 * children not yet seen. allowedTags builds a message listing the names that could still appear.
 */
package com.evrirex.sgml;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds per-parent state that builds up across calls, so each occurrence of a parent element needs
 * its own instance.
 */
public class TagValidator {

    /**
     * These are entity forms of the angle brackets, so names show as tags when the message is
     * rendered as markup.
     */
    private static final String GREATER_THAN = "&gt;";

    private static final String LESS_THAN = "&lt;";

    private static final Character SPACE = ' ';

    /**
     * The rule key used for a PCDATA child when the model has no rule under the PCDATA name
     * itself.
     */
    private static final String CDATA = "cdata";

    /**
     * Along with cdata and PCDATA, a content name that required() never reports as missing.
     */
    private static final String EMPTY = "EMPTY";

    private Element e;

    /**
     * A sequence of child names or list-group keys that must appear in this order, consumed
     * through currentOrdered.
     */
    private List<String> orderedList;

    private List<String> unorderedList;

    /**
     * The index of the first ordered entry not yet passed. Only checkOrderedItems and finalise
     * move it, and they only move it forward.
     */
    private int currentOrdered;

    /**
     * The names seen so far. The value stored is always 1, so only the presence of a key matters.
     */
    private Map<String, Integer> elementsFound = new HashMap<String, Integer>();

    /**
     * In checkOrderedItems, the member chosen from an or-list group. In inList, either the first
     * child or the LIST_GROUP marker when that child belongs to a group. Once it is set, it
     * restricts the later children.
     */
    private String listItem;

    public TagValidator(final Element element) {
        e = element;
        orderedList = element.getOrderedList();
        unorderedList = element.getUnorderedList();
        currentOrdered = 0;
    }

    /**
     * Check a child element against the ordered content model, advancing past the items it satisfies
     */
    public ValidationProblem checkOrderedItems(final String testElement) throws ValidationException {
        // With no ordered model, this check has nothing to enforce.
        if (orderedList.size() == 0) {
            return null;
        }
        String rule = e.getRule(testElement);
        if (rule == null && Element.PCDATA.equals(testElement)) {
            rule = e.getRule(CDATA);
        }
        // A name with no rule in the model yields a problem built with no message or reference,
        // rather than an incorrect-element error.
        if (rule == null) {
            return new ValidationProblem(null, null);
        }
        boolean foundIt = false;
        boolean listGroup = false;
        String candidate = null;
        // The scan works on a copy, so the saved position changes only when the child is accepted.
        // Every early return leaves currentOrdered untouched.
        int tmpOrdered = currentOrdered;
        // For example, take the ordered list [a, b] where a is ZERO_OR_ONE and b is JUST_ONE. For
        // child b at position 0, a does not match and is not required, so the index moves to 1. b
        // then matches, and JUST_ONE advances the position to 2.
        while (tmpOrdered < orderedList.size() && !foundIt) {
            candidate = orderedList.get(tmpOrdered);
            if (candidate.startsWith(Element.LIST_GROUP)) {
                // This group is already committed to one member. Only that member matches here. If
                // a different child arrives while the member is still required, it is an error.
                // Otherwise the scan moves past the group.
                if (listItem != null && e.getListGroup(candidate).contains(listItem)) {
                    if (listItem.equals(testElement)) {
                        foundIt = true;
                    } else {
                        if (required(listItem)) {
                            return ValidationProblem
                                    .incorrectElement(new String[] { listItem }, e.getSpecRef(), e.getSpecDesc());
                        }
                    }
                } else if (e.getListGroup(candidate).contains(testElement)) {
                    boolean foundOne = false;
                    String candidateItem;
                    for (final Iterator<String> iter = e.getListGroup(candidate).iterator(); iter.hasNext();) {
                        candidateItem = iter.next();
                        if (elementsFound.containsKey(candidate)) {
                            foundOne = true;
                        }
                        if (candidateItem.equals(testElement)) {
                            foundIt = true;
                            listGroup = true;
                            break;
                        } else if (required(candidateItem)) {
                            // In a sequence group, a required member listed before the child must
                            // come first. In an or-group, the child is accepted as the choice
                            // unless foundOne was set.
                            if (!e.isOrList(candidate)) {
                                return ValidationProblem
                                        .incorrectElement(new String[] { candidateItem }, e.getSpecRef(),
                                                e.getSpecDesc());
                            } else if (foundOne) {
                                return ValidationProblem.incorrectElementError(e);
                            } else {
                                foundIt = true;
                                listGroup = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                // A plain entry either matches, or it must be optional for the scan to skip past
                // it.
                if (candidate.equals(testElement)) {
                    foundIt = true;
                } else if (required(candidate)) {
                    return ValidationProblem.incorrectElement(new String[] { candidate }, e.getSpecRef(),
                            e.getSpecDesc());
                }
            }
            // A matched entry stays current, so a ONE_OR_MORE child can repeat at the same
            // position.
            if (!foundIt) {
                tmpOrdered += 1;
            }
        }
        if (!foundIt) {
            return ValidationProblem.incorrectElementError(e);
        }
        // Commits the or-list group to this member, so later children of the group must be the
        // same member.
        if (listGroup && e.isOrList(candidate)) {
            listItem = testElement;
        }
        // ONE_OR_MORE only marks the child as seen and keeps the position. JUST_ONE and
        // ZERO_OR_ONE reject a second occurrence, except for PCDATA. Any other rule records
        // nothing.
        if (rule.equals(Element.ONE_OR_MORE)) {
            elementsFound.put(testElement, 1);
        } else if (rule.equals(Element.JUST_ONE) || rule.equals(Element.ZERO_OR_ONE)) {
            int count = 0;
            final Integer obj = elementsFound.get(testElement);
            if (obj != null) {
                count = obj.intValue();
            }
            if (count > 0 && !Element.PCDATA.equals(testElement)) {
                return ValidationProblem.getProblemWithLink(ValidationProblem.ONLY_ONE_ALLOWED, e.getSpecRef(),
                        e.getSpecDesc());
            } else {
                elementsFound.put(testElement, 1);
                if (listGroup) {
                    // Inside a group, the position moves past the group once a member is
                    // committed, or when the child is the group's last member.
                    if (listItem != null
                            || testElement.equals(e.getListGroup(candidate).get(e.getListGroup(candidate).size() - 1))) {
                        tmpOrdered += 1;
                    }
                } else if (Element.JUST_ONE.equals(rule)) {
                    tmpOrdered += 1;
                }
            }
        }
        currentOrdered = tmpOrdered;
        return null;
    }

    /**
     * Applies only to models with neither an ordered nor an unordered list, where the children are
     * checked against the element's list groups and or-list.
     */
    public ValidationProblem inList(final String testElement) {
        if (orderedList.size() > 0 || unorderedList.size() > 0) {
            return null;
        }
        String rule = e.getRule(testElement);
        if (rule == null && Element.PCDATA.equals(testElement)) {
            rule = e.getRule(CDATA);
        }
        if (rule == null) {
            return new ValidationProblem(null, null);
        }
        final Map<String, List<String>> lists = e.getListGroups();
        boolean inListGroup = false;
        // The child counts as a group member if any list group contains it.
        for (final Iterator<String> i = lists.keySet().iterator(); i.hasNext();) {
            final String groupName = i.next();
            final List<String> listGroup = e.getListGroup(groupName);
            if (listGroup.contains(testElement)) {
                inListGroup = true;
                break;
            }
        }
        // Once the choice is fixed to a plain name, every later child must be that same name. If
        // it is fixed to the group marker, a child outside all groups is rejected.
        if (listItem != null) {
            if (!listItem.startsWith(Element.LIST_GROUP)) {
                if (!listItem.equals(testElement)) {
                    return ValidationProblem
                            .incorrectElement(new String[] { listItem }, e.getSpecRef(), e.getSpecDesc());
                }
            } else if (!inListGroup) {
                final Set<String> list = new TreeSet<String>();
                // Looks up the group stored under the marker key itself. If that group is absent
                // or empty, the generic incorrect-element error is used instead.
                final List<String> listGroup = e.getListGroup(listItem);
                if (listGroup != null) {
                    for (final String item : listGroup) {
                        list.add(item);
                    }
                }
                if (!list.isEmpty()) {
                    return ValidationProblem.getProblemWithLink(
                            "This tag or content is not allowed here. One of the following was expected: "
                                    + makeResultsList(list),
                            ValidationProblem.INCORRECT_ELEMENT, e.getSpecRef(), e.getSpecDesc());
                } else {
                    return ValidationProblem.incorrectElementError(e);
                }
            }
        } else if (e.isOrList()) {
            if (inListGroup) {
                listItem = Element.LIST_GROUP;
            } else {
                listItem = testElement;
            }
        }
        // Uses the same occurrence counting as checkOrderedItems, with PCDATA again allowed to
        // repeat.
        if (rule.equals(Element.ONE_OR_MORE)) {
            elementsFound.put(testElement, 1);
        } else if (rule.equals(Element.JUST_ONE) || rule.equals(Element.ZERO_OR_ONE)) {
            int count = 0;
            final Object obj = elementsFound.get(testElement);
            if (obj != null) {
                count = ((Integer) obj).intValue();
            }
            if (count > 0 && !Element.PCDATA.equals(testElement)) {
                return ValidationProblem.getProblemWithLink(ValidationProblem.ONLY_ONE_ALLOWED, e.getSpecRef(),
                        e.getSpecDesc());
            } else {
                elementsFound.put(testElement, 1);
            }
        }
        return null;
    }

    /**
     * Record a child element against the unordered content model, reporting repeats of single-occurrence items
     */
    public ValidationProblem checkUnorderedItems(final String testElement) {
        // In an unordered model, position does not matter, so only repeats of single-occurrence
        // children are reported here. Missing required children are left to finalise.
        if (unorderedList.size() == 0) {
            return null;
        }
        String rule = e.getRule(testElement);
        if (rule == null && Element.PCDATA.equals(testElement)) {
            rule = e.getRule(CDATA);
        }
        if (rule == null) {
            return new ValidationProblem(null, null);
        }
        if (rule.equals(Element.ONE_OR_MORE)) {
            elementsFound.put(testElement, 1);
        } else if (rule.equals(Element.JUST_ONE) || rule.equals(Element.ZERO_OR_ONE)) {
            int count = 0;
            final Integer obj = elementsFound.get(testElement);
            if (obj != null) {
                count = obj.intValue();
            }
            if (count > 0 && !Element.PCDATA.equals(testElement)) {
                return ValidationProblem.getProblemWithLink(ValidationProblem.ONLY_ONE_ALLOWED, e.getSpecRef(),
                        e.getSpecDesc());
            } else {
                elementsFound.put(testElement, 1);
            }
        }
        return null;
    }

    // Return text descriptions of all allowed elements
    public ValidationProblem allowedTags() {
        // The TreeSet sorts the names and drops duplicates. Group members are always offered,
        // repeatable names always, and single-occurrence names only until they are first seen.
        final Set<String> list = new TreeSet<String>();
        for (final String element : e.getRules().keySet()) {
            if (element.startsWith(Element.LIST_GROUP)) {
                for (final String item : e.getListGroup(element)) {
                    list.add(item);
                }
                continue;
            }
            final String rule = e.getRule(element);
            if (rule.equals(Element.ONE_OR_MORE) || rule.equals(Element.ZERO_OR_MORE)) {
                list.add(element);
            } else if (rule.equals(Element.JUST_ONE) || rule.equals(Element.ZERO_OR_ONE)) {
                int count = 0;
                final Object obj = elementsFound.get(element);
                if (obj != null) {
                    count = ((Integer) obj).intValue();
                }
                if (count == 0) {
                    list.add(element);
                }
            }
        }
        if (!list.isEmpty()) {
            return ValidationProblem.getProblemWithLink(
                    "This tag or content is not allowed here. One of the following was expected: "
                            + makeResultsList(list),
                    ValidationProblem.INCORRECT_ELEMENT, e.getSpecRef(), e.getSpecDesc());
        } else {
            return ValidationProblem.incorrectElementError(e);
        }
    }

    /**
     * Describe the required child elements that have not been found yet, or return null if none are missing
     */
    public String finalise() {
        // Walks the ordered entries that remain from currentOrdered. It returns the first required
        // name not yet seen, or, for an uncommitted group, all of that group's required members
        // together.
        if (orderedList.size() > 0) {
            while (currentOrdered < orderedList.size()) {
                String candidate = orderedList.get(currentOrdered);
                if (candidate.startsWith(Element.LIST_GROUP)) {
                    // For a committed group, only the chosen member can be missing. Its siblings
                    // are not reported.
                    if (listItem != null && e.getListGroup(candidate).contains(listItem)) {
                        if (required(listItem)) {
                            return LESS_THAN + listItem + GREATER_THAN;
                        }
                    } else {
                        final Set<String> results = new TreeSet<String>();
                        for (final Iterator<String> iter = e.getListGroup(candidate).iterator(); iter.hasNext();) {
                            // Reuses candidate for each group member in turn. The outer entry is
                            // not read again after this loop.
                            candidate = iter.next();
                            if (required(candidate)) {
                                results.add(candidate);
                            }
                        }
                        if (!results.isEmpty()) {
                            return makeResultsList(results);
                        }
                    }
                } else {
                    if (required(candidate)) {
                        return LESS_THAN + candidate + GREATER_THAN;
                    }
                }
                // This moves the saved position, so a second call to finalise resumes where the
                // first one stopped.
                currentOrdered++;
            }
            return null;
        } else if (unorderedList.size() > 0) {
            // Group keys in the unordered list are skipped here. Only plain names can be reported
            // as missing.
            for (int currentUnordered = 0; currentUnordered < unorderedList.size(); currentUnordered++) {
                final String candidate = unorderedList.get(currentUnordered);
                if (!candidate.startsWith(Element.LIST_GROUP)) {
                    if (required(candidate)) {
                        return LESS_THAN + candidate + GREATER_THAN;
                    }
                }
            }
            return null;
        } else {
            // In an or-list, a chosen plain name is reported only while it is still required. A
            // chosen group marker reports nothing. With no child seen at all, every required name
            // is listed.
            if (e.isOrList()) {
                if (listItem != null) {
                    if (!listItem.startsWith(Element.LIST_GROUP)) {
                        if (required(listItem)) {
                            return LESS_THAN + listItem + GREATER_THAN;
                        }
                    }
                } else {
                    String candidate = null;
                    final Set<String> results = new TreeSet<String>();
                    for (final Iterator<String> iter = e.getRules().keySet().iterator(); iter.hasNext();) {
                        candidate = iter.next();
                        if (required(candidate)) {
                            results.add(candidate);
                        }
                    }
                    if (!results.isEmpty()) {
                        return makeResultsList(results);
                    }
                }
            } else {
                // For a model with no ordered or unordered list that is not an or-list, required
                // names are collected in the key order of getRules.
                String candidate = null;
                final Set<String> results = new TreeSet<String>();
                for (final Iterator<String> iter = e.getRules().keySet().iterator(); iter.hasNext();) {
                    candidate = iter.next();
                    if (required(candidate)) {
                        results.add(candidate);
                    } else if (elementsFound.containsKey(candidate)) {
                        // One member of the choice was found, so nothing is missing. An optional
                        // one, such as an included name, does not count.
                        return null;
                    }
                }
                if (!results.isEmpty()) {
                    return makeResultsList(results);
                }
            }
            return null;
        }
    }

    /**
     * A message configured for this element replaces the generated list entirely.
     */
    private String makeResultsList(final Set<String> elements) {
        final String messageRef = e.getMessageRef();
        if (messageRef != null) {
            final String message = ValidationProblem.getMessage(messageRef, e.getName());
            if (message != null) {
                return message;
            }
        }
        final StringBuilder results = new StringBuilder();
        for (final Iterator<String> iter = elements.iterator(); iter.hasNext();) {
            final String element = iter.next();
            // Entries starting with "aria_" are left out of the text. For {a, b} the result is
            // "&lt;a&gt; &lt;b&gt; ", sorted by the TreeSet and with a trailing space.
            if (!element.startsWith("aria_")) {
                results.append(LESS_THAN).append(element).append(GREATER_THAN).append(SPACE);
            }
        }
        return results.toString();
    }

    /**
     * Is the specified child element required and not yet found
     *
     * @param candidate - a String identifying the child element
     * @return boolean - <code>true</code> if the element is required
     */
    private boolean required(final String candidate) {
        // Text content and EMPTY are never counted as missing children.
        if (CDATA.equals(candidate) || Element.PCDATA.equals(candidate) || EMPTY.equals(candidate)) {
            return false;
        } else {
            final String rule = e.getRule(candidate);
            // A name with no rule is logged and treated as optional, so it never blocks
            // validation.
            if (rule == null) {
                GeneralUtils.LOGGER.severe("Null rule for " + candidate + " with element " + e.getName());
                return false;
            } else if (rule.equals(Element.ONE_OR_MORE) || rule.equals(Element.JUST_ONE)) {
                return !elementsFound.containsKey(candidate);
            }
        }
        return false;
    }

    /**
     * Does the element definition contain an explicit exclude for the specified element
     *
     * @param elementName - a String identifying the element
     * @return <code>true</code> if the specified element is not allowed due to an explicit exclude
     */
    public boolean excludes(final String elementName) {
        // An exact-name lookup in the element's exclude collection.
        return e.getExcludes().contains(elementName);
    }

    /**
     * Does the element definition contain an explicit include for the specified element
     *
     * @param elementName - a String identifying the element
     * @return <code>true</code> if the specified element is allowed due to an explicit include
     */
    public boolean includes(final String elementName) {
        // An exact-name lookup in the element's include collection.
        return e.getIncludes().contains(elementName);
    }

    /**
     * Does the element definition contain an explicit "special include" for the specified element
     *
     * @param elementName - a String identifying the element
     * @return <code>true</code> if the specified element is allowed due to an explicit "special include"
     */
    public boolean specialIncludes(final String elementName) {
        // An exact-name lookup in the element's special-include collection.
        return e.getSpecialIncludes().contains(elementName);
    }

}
