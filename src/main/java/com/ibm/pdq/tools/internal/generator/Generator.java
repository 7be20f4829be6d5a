/*
 * Adapts the PureQueryGenerator entry points to GeneratorImpl. Each generate call builds a new
 * GeneratorImpl on the given connection, configures it for tooling, processes the interface and
 * returns the generated code. The most recent instance is kept, so getWarnings reports that run's
 * warnings, or null before any generate call.
 */
package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.exception.PureQueryWarning;
import com.ibm.pdq.tools.PureQueryGenerator;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;

import java.io.Writer;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;

public class Generator extends PureQueryGenerator {
    /**
     * Replaced by every generate call.
     */
    private GeneratorImpl generatorImpl_ = null;

    @Override
    public List<String[]> parseOptionsFile(String optionsFileName) {
        return OptionsProcessor.parseOptionsFile(Tool.GENERATOR, optionsFileName);
    }

    @Override
    public String generate(IJavaProject javaProject, List<String[]> optionsFileContents, String interfaceName, Connection connection,
                                 IFile outputIFile, Writer metadataWriter, List<HandlerInfo> handlersToExtern) {
        generatorImpl_ = new GeneratorImpl(null, connection);            
        generatorImpl_.setEnvironmentInputFromTooling(outputIFile, metadataWriter, javaProject, handlersToExtern);
        // This overload is driven by options-file contents and can write to an output file and
        // metadata writer and extern handlers.
        PureQueryUtility.UtilityResults utilityResults = generatorImpl_.processArtifactForTooling(optionsFileContents, interfaceName);
        return utilityResults.generatedCode;
    }

    @Override
    public String generate(Properties generationProperties, IJavaProject javaProject, String interfaceName, Connection connection) throws GenerationException {
        generatorImpl_ = new GeneratorImpl(null, connection);
        // No output file, metadata writer or handlers, so this overload only returns code built
        // from the properties.
        generatorImpl_.setEnvironmentInputFromTooling((IFile) null, (Writer) null, javaProject, (List) null);
        PureQueryUtility.UtilityResults utilityResults = generatorImpl_.processArtifactForMDM(generationProperties, interfaceName);
        return utilityResults.generatedCode;
    }

    @Override
    public List<PureQueryWarning> getWarnings() {
        return (null == generatorImpl_) ? (List<PureQueryWarning>) null : generatorImpl_.getWarnings();
    }
}
