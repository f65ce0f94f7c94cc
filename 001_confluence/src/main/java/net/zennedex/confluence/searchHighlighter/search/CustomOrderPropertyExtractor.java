package net.zennedex.confluence.searchHighlighter.search;

import com.atlassian.confluence.content.CustomContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.plugins.index.api.IntFieldDescriptor;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Named;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Indexes a sort order field for each searchable, based on the configured order of content types.
 */
@Named
public class CustomOrderPropertyExtractor implements Extractor2 {
    static final String SEARCH_FIELD_NAME = "vsh_type_order";

    static final String CONTENT_PROPERTY_NAME = "vsh_type_order";

	@ComponentImport
    private final ContentPropertyManager contentPropertyManager;

	private final SettingsService settingsService;

    @Autowired
    public CustomOrderPropertyExtractor(SettingsService settingsService, ContentPropertyManager contentPropertyManager) {
        this.settingsService = settingsService;
        this.contentPropertyManager = contentPropertyManager;
    }

    @Override
    public StringBuilder extractText(final Object searchable) {
        // This extractor contributes no text, only the ordering field.
        return null;
    }

    @Override
    public Collection<FieldDescriptor> extractFields(final Object searchable) {
		Settings settings = settingsService.getSettings();

        // With no configured order, no field is indexed for any searchable.
        if (StringUtils.isBlank(settings.getSearchResultsOrder())) return null;

        // Entries are used exactly as split, without trimming, so spaces around commas become part
        // of the type names.
        List<String> contentTypeResultsOrder = Arrays.stream(settings.getSearchResultsOrder().split(","))
                .collect(Collectors.toList());

		// Searchables that match no configured type keep this value and so sort after every
		// configured type in ascending order.
		int index = 420; // Anything greater than 99

		try {
			// Exact class comparison is used, so subclasses of these types fall through to the
			// later branches rather than matching here.
			if (Arrays.asList(SpaceDescription.class, Space.class).contains(searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("space");
			} else if (Objects.equals(Page.class, searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("page");
			} else if (Objects.equals(BlogPost.class, searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("blogpost");
			} else if (Objects.equals(Comment.class, searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("comment");
			} else if (Objects.equals(PersonalInformation.class, searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("user");
			} else if (Objects.equals(Attachment.class, searchable.getClass())) {
				index = contentTypeResultsOrder.indexOf("attachment");
			} else if (searchable instanceof CustomContentEntityObject) {
				// Here we check if the type is in the config or not, otherwise we leave it as above

				String pluginModuleKey = ((CustomContentEntityObject) searchable).getPluginModuleKey();
                // Only custom content whose module key appears in the setting overrides the
                // default; others keep the value above.
                if (contentTypeResultsOrder.contains(pluginModuleKey)) {
					index = contentTypeResultsOrder.indexOf(pluginModuleKey);
				}
			}

			// A listed type that is absent from the configuration sorts after the configured types too.
			if (index == -1) {
				index = 420;
			}

			// The stored value is the position times ten, so the third configured type (index 2)
			// is indexed as 20. An unconfigured type keeps 420, stored as 4200.
			return Collections.singletonList(new IntFieldDescriptor(SEARCH_FIELD_NAME, index * 10, FieldDescriptor.Store.YES));
		} catch (Exception ignored) { }

		return null;
	}
}
