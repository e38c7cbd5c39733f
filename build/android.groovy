// Run by gmavenplus in generate-sources (see pom.xml). Maven puts no AAR on a class path, and
// Robolectric needs compiled resources, so this script:
// 1. unpacks each resolved AAR and points its artifact at the AAR's classes.jar;
// 2. runs Debian's aapt over the app's res, assets and the AARs' res, giving R and resources.ap_;
// 3. adds stubs/ and src/example/java as source roots;
// 4. writes Robolectric's com/android/tools/test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def base = project.basedir
def out = new File(project.build.directory, 'android')
def gen = new File(out, 'gen')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = ['os.sdk.luckscratchsdk']
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(out, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        unzip(a.file, dir)
        // aapt v1 rejects a format on attributes of the android: namespace ("already defined").
        def values = new File(dir, 'res')
        if (values.directory) values.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<attr\b[^>]*>/) { String tag ->
                    tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag
                }
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = jarHandler
    def res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) {
        resDirs << res
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

gen.mkdirs()
def apk = new File(out, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(base, 'src/main/assets')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', assets.path, '--extra-packages', packages.unique().join(':')]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def text = proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new IllegalStateException('aapt failed:\n' + text)
}

project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addTestCompileSourceRoot(new File(base, 'src/example/java').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=com.music.io.puzzle.gp
"""
