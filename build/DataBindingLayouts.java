// Build step: runs data binding's own layout processor outside Gradle. It strips the <layout>
// wrappers from src/main/res layouts (the copy that aapt reads), writes the layout-info files that
// kapt's data binding processor reads, generates the abstract *Binding classes, and writes the class
// whose annotation starts that processor.
// Arguments: package, resource folder, output resource folder, work folder, generated sources.
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class DataBindingLayouts {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        File resIn = new File(args[1]), resOut = new File(args[2]), work = new File(args[3]);
        File sources = new File(args[4]);
        JavaFileWriter writer = new JavaFileWriter() {
            @Override
            public void writeToFile(String canonicalName, String contents) {
                File file = new File(sources, canonicalName.replace('.', '/') + ".java");
                try {
                    file.getParentFile().mkdirs();
                    Files.writeString(file.toPath(), contents);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void deleteFile(String canonicalName) {
                new File(sources, canonicalName.replace('.', '/') + ".java").delete();
            }
        };
        File layoutInfo = new File(work, "layout-info");
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, resIn, resOut), false, true);
        processor.writeLayoutInfoFiles(layoutInfo);
        LayoutInfoInput.Args input = new LayoutInfoInput.Args(List.of(), List.of(), layoutInfo, List.of(),
                new File(work, "classlog"), new File(work, "log"), pkg, false, null, true, false, true);
        new BaseDataBinder(new LayoutInfoInput(input), null).generateAll(writer);
        // The annotation processor runs only where a source carries one of its annotations.
        writer.writeToFile(pkg + ".DataBindingTriggerClass", "package " + pkg + ";\n\n"
                + "@androidx.databinding.BindingBuildInfo\npublic class DataBindingTriggerClass {}\n");
    }
}
