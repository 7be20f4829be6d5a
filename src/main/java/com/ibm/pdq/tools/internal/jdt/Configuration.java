/*
 * Turns the generator's options into data property descriptions. getDataPropertyInfo walks the
 * generator's option list in help order and wraps each documented, non-artifact, non-deprecated
 * option in a PropertyInfo. Every answer a PropertyInfo gives is derived from that one option.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.tools.DataPropertyInfo;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Describes the generation properties that the generator accepts (see GeneratorInfo): one entry for
 * each generator option that is not the artifact, under the name a generation property has.
 */
public class Configuration {

    public static DataPropertyInfo[] getDataPropertyInfo() {
        List<DataPropertyInfo> infos = new ArrayList<DataPropertyInfo>();
        // getValues puts required options first, so DATA leads the array. INTERFACE is skipped
        // because it is the generator's artifact, and options flagged 'h', such as
        // allowMDMBeanRules, are skipped too.
        for (PossibleArgs arg : PossibleArgs.getValues(Tool.GENERATOR)) {
            if (!arg.isArtifact(Tool.GENERATOR) && !arg.isDeprecated() && arg.documentInHelp(Tool.GENERATOR)) {
                infos.add(new PropertyInfo(arg));
            }
        }
        return infos.toArray(new DataPropertyInfo[infos.size()]);
    }

    private static class PropertyInfo implements DataPropertyInfo {
        private final PossibleArgs arg_;

        PropertyInfo(PossibleArgs arg) {
            arg_ = arg;
        }

        public String getPropertyName() {
            // The external name minus its dash, e.g. "rootPath".
            return arg_.externalOptionNameWithoutDash();
        }

        public String getDescription() {
            // The usage line comes first and the help text after it, e.g. "[-rootPath <rootPath>]"
            // followed by that option's help message.
            return arg_.usageDescription(Tool.GENERATOR) + "\n" + arg_.helpMessage(Tool.GENERATOR);
        }

        public String[] getChoices() {
            // The values come out in PredefinedOptionValues declaration order. Boolean options
            // already carry TRUE and FALSE in this set, so they return those two. A null result
            // means the value is free text.
            EnumSet<PossibleArgs.PredefinedOptionValues> values = arg_.predefinedOptionValues();
            if (null == values || values.isEmpty()) {
                return arg_.expectsBoolean() ? new String[] { "true", "false" } : null;
            }
            List<String> choices = new ArrayList<String>();
            for (PossibleArgs.PredefinedOptionValues value : values) {
                choices.add(value.getOptionValue());
            }
            return choices.toArray(new String[choices.size()]);
        }

        public String getDefaultValue() {
            return arg_.defaultValueString();
        }

        public int getVersion() {
            return 1;
        }

        public boolean isFileName() {
            return PossibleArgs.XML_FILE_GENERATOR == arg_ || PossibleArgs.PUREQUERY_XML_FILE == arg_
                    || PossibleArgs.OFFLINE_GENERATION_METADATA == arg_ || PossibleArgs.OPTIONS_FILE == arg_;
        }

        public boolean isRequired() {
            return arg_.isRequiredOption(Tool.GENERATOR);
        }

        public boolean isPath() {
            return PossibleArgs.ROOT_PATH == arg_ || PossibleArgs.USER_CLASSPATH == arg_;
        }

        public boolean isMultipleChoice() {
            // Follows getChoices, so any option with fixed values, booleans included, counts as a
            // choice list.
            return null != getChoices();
        }

        public boolean isMutuallyExclusiveWithConnection() {
            return PossibleArgs.OFFLINE_GENERATION_METADATA == arg_;
        }

        public boolean isRelatedToStaticBind() {
            return PossibleArgs.COLLECTION == arg_ || PossibleArgs.ROOT_PKG_NAME == arg_
                    || PossibleArgs.PACKAGE_VERSION == arg_ || PossibleArgs.FORCE_SINGLE_BIND_ISOLATION == arg_;
        }

        public boolean isUniqueByFile() {
            // True when the option carries the 'a' flag and is a generator option, i.e. when it
            // may be set for a single artifact in an options file.
            return arg_.isAllowedForAnArtifactInOptionsFile(Tool.GENERATOR);
        }

        public String[] getRequiredPropIDsWhenThisPropertyIsSet() {
            return new String[0];
        }

        public String[] getDisallowedPropIDsWhenThisPropertyIsSet() {
            return new String[0];
        }

        public Class getPropertyValueClass() {
            // Boolean options are typed Boolean; every other value, numbers included, is a String.
            return arg_.expectsBoolean() ? Boolean.class : String.class;
        }

        @Override
        public String toString() {
            return getPropertyName();
        }
    }
}
